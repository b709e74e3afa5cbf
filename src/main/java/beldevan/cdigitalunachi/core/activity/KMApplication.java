package beldevan.cdigitalunachi.core.activity;

import beldevan.cdigitalunachi.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Base activity whose layout depends on _typeLayout. It is read only in onCreate, so a subclass
 * must set it before then.
 */
public class KMApplication extends KMBase
{
	/**
	 * Enumeración Tipos Layout implementar poara caso de uso Home de Applicaciones...
	 */
	protected static enum KMLayoutApplication
	{
		LAYOUT_DEFAULTS,
		LAYOUT_FIRTS
		;
	}// KMLayoutApplication
	
	protected ImageView	_imageExpanded;
	protected KMLayoutApplication _typeLayout = KMLayoutApplication.LAYOUT_DEFAULTS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//CollapsingToolbaLayout
		if(_typeLayout == KMLayoutApplication.LAYOUT_DEFAULTS)
		{
			this. _layout 		= this.getInflater(R.layout.layout_aplication_defaults, null, false);
			this._imageExpanded = (ImageView) this._layout.findViewById(R.id.imageExpanded);

			// Only the default layout has the collapsing toolbar. With LAYOUT_FIRTS,
			// _imageExpanded stays null.
			this.initCollapsingToolbarLayout(R.id.collapsingToolbarLayout);

		// Layout Primera
		}else{
			this. _layout = this.getInflater(R.layout.layout_aplication_firts, null, false);
		}

		// Must come before the init calls below, which look up their ids in this content.
		this.setContentView(this._layout);

		//Init toolbar
		this.initToolbarApplication(R.id.toolbar);

		//Activar actionBar
		this.activatedSupportActionBar(true);

		//Init root connten
		this.initRootLayoutApplication(R.id.rootLayout);

		//Init main connten
		this.initMainLayoutApplication(R.id.maincontent);

		//Init appBarLayout
		this.initAppBarLayout(R.id.appbarlayut);

		// Establecer Icon Back and return
		this.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back_inverted);

	}

	/**
	 * Metodo para añadir vistas principales ....
	 * @param view
	 */
	public void addMainContent(View view)
	{
		//Instacia de tipo lineal layout ...
		if ( null != this._maincontentLY )
		{
			this._maincontentLY.addView(view);

			//Instacia de tipo relative Layout
		}else if( null != this._maincontentRY){
			this._maincontentRY.addView(view);

		}else{
			// Reached when neither main content container was set.
			throw new NullPointerException("No instance layout main content...");
		}
	}// addMainContent

	
	/*********************************KEY ACTION*****************************************************************************/
	/**
	 * On key up action
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Back only shows a snackbar. Every key-up is consumed, so back never finishes this
		// activity here.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.addActionSnackbar("Add Activity Class Goto Back", 2000);
		}
		
		return true;
	}/*********************************************************************************************/
	
	/**
	 * Add Custom Fragment
	 * @param fragment
	 */
	public void addFragment(Fragment fragment)
	{
		android.support.v4.app.FragmentManager fm = this.getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
		// Replaces whatever is in maincontent without a back stack entry, so back does not undo
		// it.
		ft.replace(R.id.maincontent, fragment);
		ft.commit();
	}

}
