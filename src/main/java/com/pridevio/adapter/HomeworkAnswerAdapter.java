/*
 * Renders lettered answer-option icons (A to G) and tracks which positions are selected. Binding
 * draws the checked or unchecked drawable depending on whether the position is in
 * selectedPositions. Icon taps are only forwarded to the external OnItemClickListener; the
 * selection changes only through toggleSelection and clearSelection, which update the list and
 * refresh the affected views. getSelectedAnswers joins the chosen option strings in the order they
 * were selected.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridevio.common.OnItemClickListener;
import com.pridevio.cuotiben.R;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAnswerAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<String> answers;
    /**
     * Holds positions in selection order, with no duplicates, since toggleSelection adds a
     * position only when it is absent.
     */
    private List<Integer> selectedPositions;
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerOptionViewHolder vh = (AnswerOptionViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeworkAnswerAdapter(Context context, List<String> answers) {
        inflater = LayoutInflater.from(context);
        this.answers = answers;
        // Starts with no selection, so getSelectedAnswers returns null until a position is toggled
        // on.
        selectedPositions = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    public AnswerOptionViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_homework_answer_option, parent, false);
        AnswerOptionViewHolder vh = new AnswerOptionViewHolder(view);
        return vh;
    }

    public void bindItem(final AnswerOptionViewHolder holder, int position) {
        // The icon is redrawn from the selection state on every bind, so a recycled holder never
        // keeps the previous item's checked look.
        if (selectedPositions.contains(position)) {
            holder.icon.setImageResource(getOptionDrawable(true, answers.get(position)));
        } else {
            holder.icon.setImageResource(getOptionDrawable(false, answers.get(position)));
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reports holder.getLayoutPosition() at click time rather than the bound
                // position, so the index follows the holder's current place in the layout.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Empties the selection and rebinds every item so all icons show unchecked.
     */
    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds an unselected position or removes a selected one, but refuses to remove the only
     * remaining selection. For example, with [2] selected, toggling 2 does nothing; with [2, 0],
     * toggling 2 leaves [0].
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            if (selectedPositions.size() == 1) {
                return;
            }

            // Boxing the position selects List.remove(Object), which removes that value;
            // remove(int) would remove by index instead.
            selectedPositions.remove(new Integer(position));
        } else {
            selectedPositions.add(position);
        }

        // Only the toggled item is rebound, except when the early return above skips the refresh.
        notifyItemChanged(position);
    }

    /**
     * Concatenates option strings in selection order, so selecting C then A gives "CA". Returns
     * null when nothing is selected.
     */
    public String getSelectedAnswers() {
        String answers = null;
        if (selectedPositions.isEmpty()) {
            return null;
        } else {
            answers = "";
            for (Integer index : selectedPositions) {
                answers += this.answers.get(index);
            }
        }

        return answers;
    }

    /**
     * Maps a letter A to G to its checked or unchecked drawable; any other string leaves resId at
     * 0.
     */
    private int getOptionDrawable(boolean checked, String option) {
        int resId = 0;
        switch (option) {
            case "A":
                resId = checked ? R.drawable.task_a_checked :
                        R.drawable.task_a;
                break;
            case "B":
                resId = checked ? R.drawable.task_b_checked :
                        R.drawable.task_b;
                break;
            case "C":
                resId = checked ? R.drawable.task_c_checked :
                        R.drawable.task_c;
                break;
            case "D":
                resId = checked ? R.drawable.task_d_checked :
                        R.drawable.task_d;
                break;
            case "E":
                resId = checked ? R.drawable.task_e_checked :
                        R.drawable.task_e;
                break;
            case "F":
                resId = checked ? R.drawable.task_f_checked :
                        R.drawable.task_f;
                break;
            case "G":
                resId = checked ? R.drawable.task_g_checked :
                        R.drawable.task_g;
                break;
        }

        return resId;
    }

    class AnswerOptionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public AnswerOptionViewHolder(View container) {
            super(container);
            // The item layout's root view is itself the ImageView.
            icon = (ImageView)container;
        }
    }
}
