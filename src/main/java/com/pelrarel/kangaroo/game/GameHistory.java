/*
 * Keeps a player's running question counts and six achievement flags, and converts them to and
 * from a versioned JSON object. The JSON is stored in SharedPreferences under a key the caller
 * chooses, or carried as bytes. Every load resets the fields first and then overwrites only the
 * keys that are present. merge builds a new history from two others without changing either one,
 * and copy and clone give independent instances.
 */
package com.pelrarel.kangaroo.game;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHistory {
    /**
     * Totals change only through addAnswered, addAsked, loading, copy or merge, because their
     * setters are private.
     */
    private int answeredCount;
    private int askedCount;

    private boolean greenhorn = false;
    private boolean acedTheTest = false;
    private boolean headOfTheClass = false;
    private boolean teachersPet = false;
    private boolean toughTest = false;
    /**
     * A flag is set only through its setter, loading or merge, and merge never clears a flag that
     * either side has set.
     */
    private boolean valedictorian = false;

    public GameHistory() {
        reset();
    }

    /**
     * An absent key yields the blank default, which loadFromJson treats as a fresh history.
     */
    public GameHistory(final SharedPreferences prefs, final String preferenceKey) {
        String historyJson = prefs.getString(preferenceKey, "");
        loadFromJson(historyJson);
    }

    public GameHistory(final byte[] gameHistoryBytes) {
        // A null array leaves every field at its Java default of zero or false, which matches
        // reset. The bytes decode with the platform default charset, the same one toBytes encodes
        // with.
        if(gameHistoryBytes != null) {
            String historyJson = new String(gameHistoryBytes);

            loadFromJson(historyJson);
        }
    }

    private void loadFromJson(final String historyJson) {
        // Resetting first means keys absent from the JSON read as zero or false instead of keeping
        // an earlier value.
        reset();

        // Make sure we actually have something to load.
        if(historyJson == null || historyJson.trim().equals("")) {
            // No history, let's just use what is set in reset
            return;
        }

        try {
            final JSONObject jsonHistory = new JSONObject(historyJson);
            // A missing version key throws JSONException, and any version other than 1.0 is
            // rejected. Both end as RuntimeException, so a constructor given bad data fails
            // instead of returning a default history.
            final String version = jsonHistory.getString("version");
            if(version.equals("1.0")) {
                if(jsonHistory.has("answered"))
                    this.answeredCount = jsonHistory.getInt("answered");
                if(jsonHistory.has("asked"))
                    this.askedCount = jsonHistory.getInt("asked");
                if(jsonHistory.has("greenhorn"))
                    this.greenhorn = jsonHistory.getBoolean("greenhorn");
                if(jsonHistory.has("aced_the_test"))
                    this.acedTheTest = jsonHistory.getBoolean("aced_the_test");
                if(jsonHistory.has("head_of_the_class"))
                    this.headOfTheClass = jsonHistory.getBoolean("head_of_the_class");
                if(jsonHistory.has("teachers_pet"))
                    this.teachersPet = jsonHistory.getBoolean("teachers_pet");
                if(jsonHistory.has("tough_test"))
                    this.toughTest = jsonHistory.getBoolean("tough_test");
                if(jsonHistory.has("valedictorian"))
                    this.valedictorian = jsonHistory.getBoolean("valedictorian");
            }
            else {
                throw new RuntimeException("Unexpected game history format " + version);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("Save data has a syntax error: " + historyJson, e);
        }
        catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            throw new RuntimeException("Save data has an invalid number in it: " + historyJson, nfe);
        }
    }

    public GameHistory copy() {
        // Starts from a reset instance and copies all eight values: two counts and six flags.
        final GameHistory history = new GameHistory();

        history.setAnsweredCount(this.getAnsweredCount());
        history.setAskedCount(this.getAskedCount());
        history.setGreenhorn(this.isGreenhorn());
        history.setAcedTheTest(this.isAcedTheTest());
        history.setTeachersPet(this.isTeachersPet());
        history.setHeadOfTheClass(this.isHeadOfTheClass());
        history.setToughTest(this.isToughTest());
        history.setValedictorian(this.isValedictorian());

        return history;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    private void reset() {
        answeredCount = 0;
        askedCount = 0;

        greenhorn = false;
        acedTheTest = false;
        teachersPet = false;
        headOfTheClass = false;
        toughTest = false;
        valedictorian = false;
    }

    public GameHistory merge(final GameHistory gameHistory) {
        // Works on a copy, so neither input changes, and the argument must be non-null. Counts
        // take the larger of each pair and flags are ORed. For example, this history with 5
        // answered merged with one that has 8 answered and greenhorn set gives 8 answered and
        // greenhorn true.
        GameHistory newHistory = this.copy();

        newHistory.setAnsweredCount(Math.max(newHistory.getAnsweredCount(), gameHistory.getAnsweredCount()));
        newHistory.setAskedCount(Math.max(newHistory.getAskedCount(), gameHistory.getAskedCount()));
        if(this.greenhorn || gameHistory.isGreenhorn())
            newHistory.setGreenhorn(true);
        else
            newHistory.setGreenhorn(false);

        if(this.acedTheTest || gameHistory.isAcedTheTest())
            newHistory.setAcedTheTest(true);
        else
            newHistory.setAcedTheTest(false);

        if(this.headOfTheClass || gameHistory.isHeadOfTheClass())
            newHistory.setHeadOfTheClass(true);
        else
            newHistory.setHeadOfTheClass(false);

        if(this.teachersPet || gameHistory.isTeachersPet())
            newHistory.setTeachersPet(true);
        else
            newHistory.setTeachersPet(false);

        if(this.toughTest || gameHistory.isToughTest())
            newHistory.setToughTest(true);
        else
            newHistory.setToughTest(false);

        if(this.valedictorian || gameHistory.isValedictorian())
            newHistory.setValedictorian(true);
        else
            newHistory.setValedictorian(false);

        return newHistory;
    }

    public int getAnsweredCount() {
        return answeredCount;
    }

    public int getAskedCount() {
        return askedCount;
    }

    public boolean isGreenhorn() {
        return greenhorn;
    }

    public boolean isAcedTheTest() {
        return acedTheTest;
    }

    public boolean isHeadOfTheClass() {
        return headOfTheClass;
    }

    public boolean isTeachersPet() {
        return teachersPet;
    }

    public boolean isToughTest() {
        return toughTest;
    }

    public boolean isValedictorian() {
        return valedictorian;
    }

    public byte[] toBytes() {
        // The bytes are the JSON from toString in the platform default charset, which the byte[]
        // constructor reads back.
        return this.toString().getBytes();
    }

    @Override
    public String toString() {
        try {
            // Writes version 1.0 plus every field, using exactly the keys that loadFromJson reads.
            final JSONObject jsonHistory = new JSONObject();
            jsonHistory.put("version", "1.0");
            jsonHistory.put("answered", answeredCount);
            jsonHistory.put("asked", askedCount);
            jsonHistory.put("greenhorn", greenhorn);
            jsonHistory.put("aced_the_test", acedTheTest);
            jsonHistory.put("head_of_the_class", headOfTheClass);
            jsonHistory.put("teachers_pet", teachersPet);
            jsonHistory.put("tough_test", toughTest);
            jsonHistory.put("valedictorian", valedictorian);

            return jsonHistory.toString();

        }
        catch (JSONException je) {
            je.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", je);
        }
    }

    public void save(final SharedPreferences prefs, final String preferenceKey) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(preferenceKey, this.toString());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, without reporting failure.
        editor.apply();
    }

    private void setAnsweredCount(int answeredCount) {
        this.answeredCount = answeredCount;
    }

    private void setAskedCount(int askedCount) {
        this.askedCount = askedCount;
    }

    public void setGreenhorn(boolean greenhorn) {
        this.greenhorn = greenhorn;
    }

    public void setAcedTheTest(boolean acedTheTest) {
        this.acedTheTest = acedTheTest;
    }

    public void setHeadOfTheClass(boolean headOfTheClass) {
        this.headOfTheClass = headOfTheClass;
    }

    public void setTeachersPet(boolean teachersPet) {
        this.teachersPet = teachersPet;
    }

    public void setToughTest(boolean toughTest) {
        this.toughTest = toughTest;
    }

    public void setValedictorian(boolean valedictorian) {
        this.valedictorian = valedictorian;
    }

    /**
     * Adds to the running total. A later merge keeps the larger of two totals rather than their
     * sum.
     */
    public void addAnswered(int answeredQuestions) {
        this.answeredCount += answeredQuestions;
    }

    public void addAsked(int askedQuestions) {
        this.askedCount += askedQuestions;
    }
}
