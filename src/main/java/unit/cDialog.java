/*
 * Builds a dialog from the dialog layout with a transparent window and a bitmap background. The
 * message and all three buttons stay hidden until their setters fill them in and make them
 * visible. onStop detaches and recycles the background bitmap, so the background does not survive
 * a stop.
 */
package unit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtario.R;

public class cDialog extends Dialog {

    private Context mContext; 
    private RelativeLayout mainView;
    private Bitmap background;
    private TextView Information;
    private Button btn1;
    private Button btn2;
    private Button btn3;
	
	public cDialog(Context c) {
		super(c);
		mContext = c;
		setContentView(R.layout.dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mainView = (RelativeLayout) findViewById(R.id.MainView);
		// Loaded once per dialog through BitmapLoader, and recycled by onStop.
		background = BitmapLoader.getBitmapFromDrawable(mContext, R.drawable.bg_dialog);
		
		Drawable drawable = new BitmapDrawable(background);
	    mainView.setBackgroundDrawable(drawable);
	    
	    
        Information = (TextView) findViewById(R.id.information);
        btn1 = (Button) findViewById(R.id.button1); 
        btn2 = (Button) findViewById(R.id.button2); 
        btn3 = (Button) findViewById(R.id.button3);
        
        // Every element starts hidden; each set method below shows only the element it fills.
        Information.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
	}
	
    @Override
    public void onStop() {
		// The background is detached before it is recycled, so the view never holds a recycled
		// bitmap.
		if(mainView!=null)
	    	mainView.setBackgroundDrawable(null);
		
		if(background!=null)
			if(!background.isRecycled())
				background.recycle();
    }
    
    public TextView getInformation() { return Information; }
    /**
     * information is a string resource id, not text; the button setters below take resource ids
     * the same way.
     */
    public void setInformation(int information, Typeface T) { 
    	Information.setText(information); 
    	Information.setTypeface(T);
    	Information.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Each of these returns a Button view typed as TextView.
     */
    public TextView getFirstButton() { return btn1; }
    public TextView getSecondButton() { return btn2; }
    public TextView getThirdButton() { return btn3; }
    
    public void setFirstButton(int text,Typeface T) {  
    	btn1.setText(text);  
    	btn1.setTypeface(T);
    	btn1.setVisibility(View.VISIBLE);
    }
    public void setSecondButton(int text,Typeface T) {  
    	btn2.setText(text); 
    	btn2.setTypeface(T);
    	btn2.setVisibility(View.VISIBLE);
    }
    public void setThirdButton(int text,Typeface T) {  
    	btn3.setText(text);  
    	btn3.setTypeface(T);
    	btn3.setVisibility(View.VISIBLE);
    }
    
}
