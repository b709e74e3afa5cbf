/*
 * Contract for components handed a class name string through one setter.
 */
package beldevan.cdigitalunachi.core.interfaces;

public interface IRunner {

      void setClassNameRunner(String classNameOld);

}
