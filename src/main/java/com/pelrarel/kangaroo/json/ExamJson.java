/*
 * Converts exams between Exam objects and a JSON object holding an "examList" array, in both
 * directions. Writing goes from examsToJson to examToJson for each exam, and reading goes from
 * parseExams to examFromJson for each element. Reading drops any entry that lacks an id, a title
 * or an exam date. Both directions format and parse dates with the app's date_format string
 * resource in the default locale, so a date written under another pattern or locale fails to
 * parse.
 */
package com.pelrarel.kangaroo.json;

import android.util.Log;

import com.pelrarel.app.NumberWords;
import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.id.IdGenerator;
import com.pelrarel.kangaroo.id.TypedId;
import com.pelrarel.kangaroo.model.Exam;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * To JSON converter for Exam.
 */
public class ExamJson {
  /**
   * Results are keyed by exam id, so two elements with the same id leave only the later one. A
   * missing "examList" or a non-object element stops the loop, and the exams gathered up to then
   * are still returned.
   */
  public static Map<TypedId, Exam> parseExams(JSONObject jsonObject) {
    Map<TypedId, Exam> exams = new HashMap<TypedId, Exam>();
    try {
      JSONArray examJsons = jsonObject.getJSONArray("examList");
      for (int i = 0; i < examJsons.length(); ++i) {
        JSONObject jsonObj = examJsons.getJSONObject(i);
        Exam exam = examFromJson(jsonObj);
        if (exam != null) {
          exams.put(exam.getId(), exam);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return exams;
  }

  /**
   * Absent exam or reminder dates are left out rather than written empty. The id must be non-null,
   * since toString is called on it.
   */
  private static JSONObject examToJson(Exam exam) {
    JSONObject jsonObj = new JSONObject();
    try {
      DateFormat format = new SimpleDateFormat(NumberWords.getAppContext().getString(R.string.date_format),
                                               Locale.getDefault());
      jsonObj.put("id", exam.getId().toString());
      jsonObj.put("title", exam.getTitle());
      if (exam.getExamDate() != null) {
        jsonObj.put("examDate", format.format(exam.getExamDate().getTime()));
      }
      if (exam.getReminderDate() != null) {
        jsonObj.put("reminderDate", format.format(exam.getReminderDate().getTime()));
      }
      jsonObj.put("gradeGoal", exam.getGradeGoal());
      jsonObj.put("subjectId", exam.getSubjectId());
      jsonObj.put("grade", exam.getGrade());
      jsonObj.put("isCumulative", exam.isCumulative());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  /**
   * Array order follows the map's iteration order. The map keys are not written separately; only
   * each exam's own id is.
   */
  public static JSONObject examsToJson(Map<TypedId, Exam> exams) {
    JSONObject jsonObj = new JSONObject();
    JSONArray jsonArray = new JSONArray();
    for (Map.Entry<TypedId, Exam> entry : exams.entrySet()) {
      JSONObject examObj = examToJson(entry.getValue());
      if (examObj != null) {
        jsonArray.put(examObj);
      }
    }

    try {
      jsonObj.put("examList", jsonArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObj;
  }

  private static Exam examFromJson(JSONObject examObj) {
    TypedId id = null;
    TypedId subjectId = null;
    String title = null;
    // Missing grade fields stay -1, matching Exam's defaults for an unset grade.
    int gradeGoal = -1;
    int grade = -1;
    Calendar examDate = null;
    Calendar reminderDate = null;
    boolean isCumulative = false;

    // Fields are read in this order, and the first JSONException or ParseException skips every
    // later field but keeps the earlier ones. For example, an unparsable reminderDate leaves
    // subjectId null, yet the exam is still built because examDate was already set.
    try {
      if (examObj.has("id")) {
        String idString = examObj.getString("id");
        id = IdGenerator.parse(idString);
      }
      if (examObj.has("title")) {
        title = examObj.getString("title");
      }
      if (examObj.has("gradeGoal")) {
        gradeGoal = examObj.getInt("gradeGoal");
      }
      if (examObj.has("grade")) {
        grade = examObj.getInt("grade");
      }
      if (examObj.has("isCumulative")) {
        isCumulative = examObj.getBoolean("isCumulative");
      }
      if (examObj.has("examDate")) {
        DateFormat format = new SimpleDateFormat(NumberWords.getAppContext().getString(R.string.date_format),
                                                 Locale.getDefault());
        String date = examObj.getString("examDate");
        Calendar parsed = new GregorianCalendar();
        // An empty date string is not parsed, so the date becomes the current time instead of
        // null, and the exam is kept.
        if (!date.isEmpty()) {
          parsed.setTime(format.parse(date));
        }
        examDate = parsed;
      }
      if (examObj.has("reminderDate")) {
        DateFormat format = new SimpleDateFormat(NumberWords.getAppContext().getString(R.string.date_format),
                                                 Locale.getDefault());
        String date = examObj.getString("reminderDate");
        Calendar parsed = new GregorianCalendar();
        if (!date.isEmpty()) {
          parsed.setTime(format.parse(date));
        }
        reminderDate = parsed;
      }
      if (examObj.has("subjectId")) {
        String idString = examObj.getString("subjectId");
        subjectId = IdGenerator.parse(idString);
      }
    } catch (JSONException e) {
      Log.e(NumberWords.getAppContext().getString(R.string.log_tag), "Error getting subject id");
    } catch (ParseException e) {
      e.printStackTrace();
    }

    Exam exam = null;
    // Only id, title and examDate are required; a null result is skipped by parseExams.
    if (id != null && title != null && examDate != null) {
      exam = new Exam(title);
      exam.setId(id);
      exam.setGradeGoal(gradeGoal);
      exam.setGrade(grade);
      exam.setExamDate(examDate);
      exam.setReminderDate(reminderDate);
      exam.setCumulative(isCumulative);
      exam.setSubjectId(subjectId);
    }

    return exam;
  }
}
