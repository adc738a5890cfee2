package com.pelrarel.kangaroo.quizlet;

import com.google.a.a.d.n;

import java.util.List;

/**
 * Class mapping the JSON return value from querying the Quizlet API.
 */
public class QuizletList {
    /**
     * One page of results; page and totalPages place it among all result pages.
     */
    @n(a="sets")
    public List<QuizletFlashcardSet> flashcardSets;
    @n(a="total_results")
    public int totalSets;
    @n(a="image_set_count")
    public int imageSetCount;
    @n(a="page")
    public int page;
    @n(a="total_pages")
    public int totalPages;

    public QuizletList() {
    }
}
