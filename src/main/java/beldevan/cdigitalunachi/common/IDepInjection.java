/*
 * Callback pair that hands an activity or a fragment to its implementer.
 */
package beldevan.cdigitalunachi.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

public interface IDepInjection
{
    public void onDependencyInjection(Activity activity);
    public void onDependencyFragment(Fragment fragment);
}
