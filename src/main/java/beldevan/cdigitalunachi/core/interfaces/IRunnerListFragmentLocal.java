/*
 * Joins the controller and search contracts and adds a ListFragment setter.
 */
package beldevan.cdigitalunachi.core.interfaces;

import android.support.v4.app.ListFragment;

public interface IRunnerListFragmentLocal extends  IController, ISearch{

       void setListViewFragment(ListFragment listViewFragment);

}
