package com.music.hero;

/**
 * Ad packages whose images ship as drawables named after the package; none do.
 */
final class AppConstants {
    /**
     * Each entry here needs a drawable of exactly that name.
     */
    static final String[] packageNamesA = {};
}
