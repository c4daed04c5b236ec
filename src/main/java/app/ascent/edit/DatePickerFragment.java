/*
 * Date picker dialog that opens on a date passed as dash-separated year-month-day text, or on
 * today if none is given. It blocks dates after the current moment. The chosen date goes back to
 * the hosting context as a zero-padded year-month-day string. The host must implement Callbacks,
 * which onAttach enforces before any date can be chosen.
 */
package app.ascent.edit;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface Callbacks {
        void onDateChosen(String date);
    }

    public Callbacks callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        if(args != null) {
            String dateString = args.getString("date");
            // The "date" argument must hold at least three dash-separated integers; fewer, or a
            // part that is not a number, throws here.
            String[] date = dateString != null ? dateString.split("-") : null;

            if (date != null) {
                year = Integer.parseInt(date[0]);
                // Calendar months are zero-based, so a text month of 3 becomes 2.
                month = Integer.parseInt(date[1])-1;
                day = Integer.parseInt(date[2]);
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Caps the picker at the current time, so future dates cannot be picked.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Reverses the zero-based month from the picker, so 2 becomes 3.
        month++;
        // Pads to two digits, so month 3 gives "03" and day 12 stays "12", matching the format
        // onCreateDialog parses.
        String monthString = month < 10 ? "0" + month : Integer.toString(month);
        String dayString = day < 10 ? "0" + day : Integer.toString(day);

        String date = Integer.toString(year) + "-" + monthString + "-" + dayString;
        callback.onDateChosen(date);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails as soon as it is attached if the host cannot receive the chosen date.
        if(!(context instanceof Callbacks)) {
            throw new RuntimeException(context.toString()
                    + " must implement DatePickerDialog.Callbacks");
        }
        callback = (DatePickerFragment.Callbacks) context;
    }
}
