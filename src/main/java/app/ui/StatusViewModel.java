/*
 * ViewModel holding one observable Integer, null until a value is set.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StatusViewModel extends ViewModel {

    public final MutableLiveData<Integer> statusData = new MutableLiveData<>();

}
