/*
 * Contract for components that receive a KMBase instance through one setter.
 */
package beldevan.cdigitalunachi.core.interfaces;

import beldevan.cdigitalunachi.core.activity.KMBase;

public interface IController {

    void setController(KMBase activityBase);

}
