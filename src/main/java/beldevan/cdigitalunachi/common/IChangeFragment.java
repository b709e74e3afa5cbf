/*
 * Callback to change fragment, given an id, a position and a string map.
 */
package beldevan.cdigitalunachi.common;

import java.util.HashMap;

public interface IChangeFragment
{
    void onChangeFragment(int id, int position, HashMap<String, String> data);
}
