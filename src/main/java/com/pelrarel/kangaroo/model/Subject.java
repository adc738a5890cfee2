/*
 * Groups a subject's name, grade goal and three id lists for its exams, notes and flashcard sets.
 * Exam ids are resolved through the ExamManager singleton when dates are compared. A null exam or
 * a null exam date there makes the date helpers throw NullPointerException.
 */
package com.pelrarel.kangaroo.model;

import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.storage.ExamManager;

import java.util.ArrayList;
import java.util.Calendar;

public class Subject {
  private TypedId id;
  public String name;
  private int gradeGoal = -1;
  private ArrayList<TypedId> exams;
  private ArrayList<TypedId> notes;
  private ArrayList<TypedId> flashcardSets;

  public Subject(String name) {
    this.name = name;
    this.exams = new ArrayList<TypedId>();
    this.notes = new ArrayList<TypedId>();
    this.flashcardSets = new ArrayList<TypedId>();
  }

  public TypedId getId() {
    return id;
  }

  /**
   * Returns the latest exam date strictly before curExam's date, or null if there is none. curExam
   * itself never qualifies, since its date is not before itself. For example, dates on days 3, 7
   * and 10 with curExam on day 8 give day 7.
   */
  public Calendar findPreviousExamDate(Exam curExam) {
    Calendar prevDate = null;
    Calendar curDate = curExam.getExamDate();
    for (TypedId examId : exams) {
      Exam exam = ExamManager.getInstance().getExam(examId);
      Calendar examDate = exam.getExamDate();
      if (examDate.before(curDate)) {
        if (prevDate == null) {
          prevDate = exam.getExamDate();
        } else {
          if (examDate.after(prevDate)) {
            prevDate = exam.getExamDate();
          }
        }
      }
    }
    return prevDate;
  }

  public void setGradeGoal(int gradeGoal) {
    this.gradeGoal = gradeGoal;
  }

  public void setId(TypedId id) {
    this.id = id;
  }

  /**
   * The list is stored by reference, so later changes the caller makes to it show up here; the
   * getters likewise hand back the same lists.
   */
  public void setExams(ArrayList<TypedId> exams) {
    this.exams = exams;
  }

  public String getName() {
    return name;
  }

  public void setNotes(ArrayList<TypedId> notes) {
    this.notes = notes;
  }

  public void addExam(TypedId examId) {
    this.exams.add(examId);
  }

  public int getGradeGoal() {
    return this.gradeGoal;
  }

  public void setFlashcardSets(ArrayList<TypedId> flashcardSets) {
    this.flashcardSets = flashcardSets;
  }

  public void addFlashcardSet(TypedId flashcardSetId) {
    this.flashcardSets.add(flashcardSetId);
  }

  public ArrayList<TypedId> getExams() {
    return this.exams;
  }

  public void removeFlashcardSet(TypedId flashcardSetId) {
    this.flashcardSets.remove(flashcardSetId);
  }

  // Returns the exam with the latest date, or null if that date has already passed.
  public Exam getNextExam() {
    Exam nextExam = null;
    for (TypedId examId : exams) {
      Exam exam = ExamManager.getInstance().getExam(examId);
      // Ties keep the exam seen first, because an equal date restores nextExam. For example, days
      // 5, 9 and 2 leave the day-9 exam, which is returned only if it is not yet past.
      if (nextExam != null && exam.getExamDate().getTimeInMillis() <= nextExam.getExamDate()
          .getTimeInMillis()) {
        exam = nextExam;
      }
      nextExam = exam;
    }

    if (nextExam != null && nextExam.getExamDate().getTimeInMillis() <
        Calendar.getInstance().getTimeInMillis()) {
      nextExam = null;
    }

    return nextExam;
  }

  public ArrayList<TypedId> getNotes() {
    return this.notes;
  }

  /**
   * Builds a new list holding the note ids and then the flashcard set ids. The exams list is not
   * included, and an id present in both lists appears twice.
   */
  public ArrayList<TypedId> getAllNotes() {
    ArrayList<TypedId> allNotes = new ArrayList<>();
    allNotes.addAll(notes);
    allNotes.addAll(flashcardSets);
    return allNotes;
  }

  public ArrayList<TypedId> getFlashcardSets() {
    return this.flashcardSets;
  }

  @Override
  public String toString() {
    String string = "";
    // Ids from all three lists follow in one run with no group markers, so the count in each list
    // cannot be recovered from the string; with no ids at all the string ends at gradeGoal.
    string = string + id + "|" + name + "|" + gradeGoal;
    for (TypedId exam : exams) {
      string = string + "|" + exam;
    }

    for (TypedId noteId : notes) {
      string = string + "|" + noteId;
    }

    for (TypedId flashcardSetId : flashcardSets) {
      string = string + "|" + flashcardSetId;
    }

    return string;
  }
}
