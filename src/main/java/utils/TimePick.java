/*
 * Shows a themed time-picker dialog that reports the chosen hour and minute to the listener
 * supplied by the caller.
 */
package utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.cv.ProfitmartLms.R;

public class TimePick extends DialogFragment
{
    private TimePickerDialog.OnTimeSetListener listener;

    public TimePick()
    {
    }

    public TimePick(TimePickerDialog.OnTimeSetListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // recreated by the framework, without the caller's listener: close rather than pick for nobody
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The starting values 12 and 0 open the picker at 12:00, and false selects the 12-hour
        // AM/PM view.
        return new TimePickerDialog(getActivity(), R.style.DatePickerTheme, listener, 12, 0, false);
    }
}
