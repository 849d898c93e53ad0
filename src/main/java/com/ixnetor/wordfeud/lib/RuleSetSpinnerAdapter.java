/*
 * Feeds a list of rule sets to a spinner: the closed spinner shows only a rule set's name, while
 * each drop-down row shows the name and, when it is non-empty, the description. Positions index
 * straight into the list given at construction, and item IDs come from each rule set's own ID.
 */
package com.ixnetor.wordfeud.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter over a list of {@code RuleSet} objects.
 */
public class RuleSetSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
    private Context mContext;
    private List<RuleSet> mRuleSets;

    public RuleSetSpinnerAdapter(Context context, List<RuleSet> ruleSets)
    {
        mContext = context;
        mRuleSets = ruleSets;
    }

    @Override public int getCount()
    {
        return mRuleSets.size();
    }

    @Override public Object getItem(int index)
    {
        return mRuleSets.get(index);
    }

    @Override public long getItemId(int index)
    {
        return mRuleSets.get(index).getId();
    }

    @Override public View getView(int index, View reuse, ViewGroup parent)
    {
        // A new view is inflated on every call and the reuse view is not used, so only the name
        // has to be set.
        TextView tv = (TextView) View.inflate(mContext, android.R.layout.simple_spinner_item, null);
        tv.setText(mRuleSets.get(index).getName());
        return tv;
    }

    @Override public View getDropDownView(int index, View reuse, ViewGroup parent)
    {
        RuleSet ruleSet = mRuleSets.get(index);

        // Use the reused view or create new
        View result = reuse;
        if (result == null)
        {
            // Inflated only when the spinner has no recycled row to hand over; a recycled row
            // already holds both text views.
            result = View.inflate(mContext, R.layout.ruleset_spinner_dropdown_item, null);
        }

        // Set rule set name
        CheckedTextView nameTV = (CheckedTextView) result.findViewById(R.id.RuleSetName);
        nameTV.setText(ruleSet.getName());

        // Set rule set description
        TextView desTV = (TextView) result.findViewById(R.id.RuleSetDescription);
        String desc = ruleSet.getDescription();
        int len = desc.length();
        // An empty description hides its text view, so the row shows the name alone.
        if (len == 0)
            desTV.setVisibility(View.GONE);
        else
        {
            // Visibility is set again because a recycled row may still be GONE from an earlier
            // rule set that had an empty description.
            desTV.setVisibility(View.VISIBLE);
            desTV.setText(desc);
        }

        return result;
    }
}
