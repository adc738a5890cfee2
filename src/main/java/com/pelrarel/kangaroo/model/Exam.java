/*
 * Holds one exam's title, dates, grades, cumulative flag, its own id and its subject's id.
 * ExamJson reads and writes these fields through the getters and setters.
 */
package com.pelrarel.kangaroo.model;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.TypedId;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Exam {
  private TypedId id;
  private Calendar examDate;
  private Calendar reminderDate;
  private boolean cumulative;
  /**
   * -1 marks a grade or goal not yet given, and ExamJson writes -1 back unchanged.
   */
  private int grade = -1;
  private int gradeGoal = -1;
  public String title;
  private TypedId subjectId;

  /**
   * Only the title is set here; the id, dates and subject id start null and the grades start at
   * -1.
   */
  public Exam(String title) {
    this.title = title;
  }

  public TypedId getId() {
    return id;
  }

  public void setGrade(int grade) {
    this.grade = grade;
  }

  public void setId(TypedId id) {
    this.id = id;
  }

  public void setExamDate(Calendar examDate) {
    this.examDate = examDate;
  }

  public void setCumulative(boolean cumulative) {
    this.cumulative = cumulative;
  }

  public String getTitle() {
    return this.title;
  }

  public void setGradeGoal(int gradeGoal) {
    this.gradeGoal = gradeGoal;
  }

  public void setSubjectId(TypedId subjectId) {
    this.subjectId = subjectId;
  }

  public void setReminderDate(Calendar reminderDate) {
    this.reminderDate = reminderDate;
  }

  public int getGrade() {
    return grade;
  }

  public int getGradeGoal() {
    return gradeGoal;
  }

  public TypedId getSubjectId() {
    return subjectId;
  }

  public Calendar getExamDate() {
    return examDate;
  }

  public Calendar getReminderDate() {
    return reminderDate;
  }

  public boolean isCumulative() {
    return cumulative;
  }

  @Override
  public String toString() {
    String string = "";
    DateFormat format = new SimpleDateFormat(NumberWords.getAppContext().getString(R.string.date_format),
                                             Locale.getDefault());
    // examDate must be set, since it is formatted without a null check. A missing reminderDate
    // leaves an empty field between its pipes.
    string = string + id + "|" + title + "|" + subjectId + "|"
             + format.format(examDate.getTime()) + "|";
    if (reminderDate != null) {
      string = string + format.format(reminderDate.getTime());
    }
    // For example, an exam with no reminder, not cumulative, with goal -1 and grade 85 ends the
    // string with "||false|-1|85".
    string = string + "|" + cumulative + "|" + gradeGoal + "|" + grade;
    return string;
  }
}
