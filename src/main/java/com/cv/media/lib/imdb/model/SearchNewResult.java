package com.cv.media.lib.imdb.model;

/** A result of the IMDb title search. */
public class SearchNewResult {
}
