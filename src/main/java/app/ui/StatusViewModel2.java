/*
 * Holds one observable Integer status, which has no value until one is set.
 */
package app.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StatusViewModel2 extends ViewModel {

    public final MutableLiveData<Integer> status = new MutableLiveData<Integer>();

}
