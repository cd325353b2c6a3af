package com.pelveza.rssreader;

public final class BuildConfig {
}
