/*
 * A base Activity with one progress dialog that has no title. It is created the first time it is
 * needed and reused after that; showDialog does nothing while it is already showing, and
 * finishDialog does nothing if it never existed.
 */
package org.torbebex.xuanjianghui.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Window;

public class MyActivity extends Activity{
	
	ProgressDialog progressDialog;
	
	protected void showDialog()
	{
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog( this );
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		}
		if(!progressDialog.isShowing())
		{
	        progressDialog.show();
		}
	}
	
	protected void finishDialog()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

}
