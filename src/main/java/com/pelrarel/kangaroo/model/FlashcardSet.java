package com.pelrarel.kangaroo.model;

import com.pelrarel.kangaroo.id.TypedId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 * Model class for FlashcardSet.
 */
public class FlashcardSet implements Identified {
  private TypedId id;
  private String title;
  private ArrayList<Long> flashcardIds;
  private Calendar creationDate;
  private boolean quizlet = false;

  public FlashcardSet(String title) {
    this.title = title;
    this.flashcardIds = new ArrayList<Long>();
    // The creation date defaults to the moment the set is constructed.
    this.creationDate = new GregorianCalendar();
  }

  @Override
  public TypedId getId() {
    return id;
  }

  public void setId(TypedId id) {
    this.id = id;
  }

  // Adds the given flashcardId to the back of the list of flashcardIds in this set.
  public void addFlashcardId(Long flashcardId) {
    this.flashcardIds.add(flashcardId);
  }

  // Replaces this set's current list of flashcardIds with the given list of ids.
  public void setFlashcardIds(ArrayList<Long> flashcardIds) {
    // Keeps the given list itself rather than a copy, so later changes by the caller show up here;
    // a null list makes getFlashcardCount throw.
    this.flashcardIds = flashcardIds;
  }

  public void setCreationDate(Calendar creationDate) {
    this.creationDate = creationDate;
  }

  public void setQuizlet(boolean isQuizlet) {
    quizlet = isQuizlet;
  }

  // Returns the title of this set.
  public String getTitle() {
    return title;
  }

  public int getFlashcardCount() {
    return flashcardIds.size();
  }

  public ArrayList<Long> getFlashcardIds() {
    // Returns the internal list; flashcardSetFromJson clears and refills it through this getter.
    return flashcardIds;
  }

  public boolean isQuizlet() {
    return quizlet;
  }

  public Calendar getCreationDate() {
    return creationDate;
  }

  @Override
  public String toString() {
    String string;
    string = id + "|" + title + "|";
    // Uses Calendar's own toString here, not the formatted date that the JSON uses.
    string += creationDate + "|" + quizlet;
    return string;
  }
}
