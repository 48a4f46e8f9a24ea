package utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;

import java.util.Calendar;

/**
 * Date picker whose listener is held only in this instance, not in fragment arguments.
 */
public class DatePick extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;
    private String statustime;

    /**
     * The framework uses this constructor when recreating the fragment. It leaves the listener
     * null, which onCreate then dismisses.
     */
    public DatePick() {
    }

    public DatePick(String statustime, DatePickerDialog.OnDateSetListener listener) {
        // A null statustime is kept as "".
        this.statustime = statustime == null ? "" : statustime;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recreated by the framework, without the caller's listener: close rather than pick for nobody
        if (listener == null) {
            // This stops a dialog being built for an instance that is already being dismissed.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Start on the task's date ("MMM d yyyy h:mm aa"), else today
        Calendar c = Calendar.getInstance();
        c.setTime(DateTimeHandler.getStatusDate(statustime));
        return new DatePickerDialog(getActivity(), R.style.DatePickerTheme, listener,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
