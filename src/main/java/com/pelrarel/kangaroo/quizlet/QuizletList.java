package com.pelrarel.kangaroo.quizlet;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Class mapping the JSON return value from querying the Quizlet API.
 */
public class QuizletList {
    /**
     * One page of results; page and totalPages place it among all result pages.
     */
    @Key("sets")
    public List<QuizletFlashcardSet> flashcardSets;
    @Key("total_results")
    public int totalSets;
    @Key("image_set_count")
    public int imageSetCount;
    @Key("page")
    public int page;
    @Key("total_pages")
    public int totalPages;

    public QuizletList() {
    }
}
