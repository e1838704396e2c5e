// Stand-in for the AwesomeValidation library, which no registry serves: only the members the app calls.
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Regex validation of EditTexts, errors shown with setError (the BASIC style, the only one). */
public class AwesomeValidation {
    private final List<Rule> rules = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    /**
     * The EditText is looked up on the Activity when validate() runs, because a fragment adds its
     * rules in onCreateView, before its view is attached to the Activity.
     */
    public void addValidation(Activity activity, int viewId, String regex, int errMsgResId) {
        rules.add(new Rule(activity, viewId, Pattern.compile(regex), errMsgResId));
    }

    /** @return true if every field found on its Activity matches its whole regex. */
    public boolean validate() {
        boolean valid = true;
        for (Rule rule : rules) {
            EditText field = rule.activity.findViewById(rule.viewId);
            if (field == null) continue;
            if (rule.pattern.matcher(field.getText()).matches()) {
                field.setError(null);
            } else {
                field.setError(rule.activity.getString(rule.errMsgResId));
                valid = false;
            }
        }
        return valid;
    }

    private static class Rule {
        final Activity activity;
        final int viewId;
        final Pattern pattern;
        final int errMsgResId;

        Rule(Activity activity, int viewId, Pattern pattern, int errMsgResId) {
            this.activity = activity;
            this.viewId = viewId;
            this.pattern = pattern;
            this.errMsgResId = errMsgResId;
        }
    }
}
