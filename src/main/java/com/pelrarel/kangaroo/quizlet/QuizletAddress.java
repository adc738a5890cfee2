package com.pelrarel.kangaroo.quizlet;

/**
 * Points the app's Quizlet addresses at another server. When the system property quizlet.base is
 * set (e.g. -Dquizlet.base=http://127.0.0.1:8080, the replacement server in stubs/), the scheme and
 * host of "https://quizlet.com/..." and "https://api.quizlet.com/..." are replaced by it; without
 * it every address stays as written.
 */
public final class QuizletAddress {
    private QuizletAddress() {
    }

    public static String of(final String url) {
        final String base = System.getProperty("quizlet.base");
        return base == null || base.isEmpty() ? url : url.replaceFirst("^https://(api\\.)?quizlet\\.com", base);
    }
}
