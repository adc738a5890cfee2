/*
 * Supplies the views for a spinner of Subjects, showing each subject's name in a
 * title_spinner_layout row both in the closed spinner and in the drop-down. Row views are
 * recycled: a ViewHolder stored in the view's tag keeps the title TextView, so findViewById runs
 * only when a row is first inflated. The context must be an Activity, because its layout inflater
 * is used.
 */
package com.pelrarel.kangaroo.id;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pelrarel.kangaroo.R;
import com.pelrarel.kangaroo.model.Subject;

import java.util.List;

public class SubjectAdapter extends ArrayAdapter<Subject> implements SpinnerAdapter {
    final Context context;
    /**
     * The list the views read names from. ArrayAdapter keeps its own reference to the
     * constructor's list for counting items, and setSubjects changes only this field.
     */
    private List<Subject> subjects;

    public SubjectAdapter(Context context, List<Subject> subjects) {
        super(context, R.layout.title_spinner_layout, subjects);
        this.subjects = subjects;
        this.context = context;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    /**
     * A position past the end of subjects, or a subject with a null or empty name, leaves the
     * title as inflated or as last set on the recycled view.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Subject subject = null;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.title_spinner_layout, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.subject_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < subjects.size()) {
            subject = subjects.get(position);
        }

        if (subject != null && subject.getName() != null && !subject.getName().isEmpty()) {
            holder.title.setText(subject.getName());
        }

        return convertView;
    }

    /**
     * Works the same as getDropDownView, so the closed spinner shows the selected subject's name
     * in the same layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Subject subject = null;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.title_spinner_layout, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.subject_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < subjects.size()) {
            subject = subjects.get(position);
        }

        if (subject != null && subject.getName() != null && !subject.getName().isEmpty()) {
            holder.title.setText(subject.getName());
        }

        return convertView;
    }

    /**
     * Cached per row view through setTag and getTag.
     */
    private class ViewHolder {
        TextView title;
    }
}
