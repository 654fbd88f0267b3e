/*
 * Shows a page whose title comes from the "title" extra and whose body is an HTML string resource
 * named by "contentStringId". The placeholder text for the cash QR drawable is replaced with that
 * drawable's numeric resource id, so the image getter can parse each img source as an integer and
 * load it scaled down.
 */
package com.tordalor.plan;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class CommonHtmlActivity extends BaseActivity {
	
	private Resources res;
	
	
	final Html.ImageGetter imageGetter = new Html.ImageGetter() { 
        public Drawable getDrawable(String source) { 
            // source is a drawable resource id, shown at 4/5 of its size
            int rId = Integer.parseInt(source);  
            Drawable drawable = getResources().getDrawable( rId );  
            // Integer math: a 200x300 drawable gets bounds of 160x240. Any source that is not an
            // integer makes parseInt throw.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 4/5, drawable.getIntrinsicHeight() * 4/5); 
            return drawable; 
        } 
    }; 

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.common_html);
        res = getResources();
        
        //获取参数
        Bundle bundle = getIntent().getExtras();
        
        String sTitle = bundle.getString("title");
        int contentStringId = bundle.getInt("contentStringId");
        
        TextView tv = (TextView) findViewById(R.id.header_tv_center);
        tv.setText( sTitle );

        
        TextView tv1 = (TextView) findViewById(R.id.tv_content);
        
        // With a missing or zero id, the text view keeps whatever content the layout gives it.
        if( contentStringId > 0 ){
        	String sContent = res.getString(contentStringId).replace("R.drawable.qr_alipay_cash", "" + R.drawable.qr_alipay_cash);
        	tv1.setText(Html.fromHtml(sContent, imageGetter, null));
        }
        
	}
	
	
}
