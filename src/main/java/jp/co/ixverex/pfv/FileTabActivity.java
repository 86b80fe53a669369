/*
 * Hosts two tabs labelled "1" and "2", each running its own instance of the main activity, and
 * opens on the second. Both tab specs use an empty tag, so the tabs are told apart only by
 * position.
 */
package jp.co.ixverex.pfv;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class FileTabActivity extends TabActivity{
	  /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
         
	    // レイアウトファイルからビューを生成して表示
	    setContentView(R.layout.dia_filelist);

	    // TabHost(タブ全体)取得
	    TabHost tabHost = getTabHost();
	 
	    // mainアクティビティをタブに追加
	    Intent tabIntent = new Intent().setClass(this, main.class);
	    TabHost.TabSpec spec = tabHost.newTabSpec("").setIndicator("1").setContent(tabIntent);
	    tabHost.addTab(spec);
	 
	    // mainアクティビティをタブに追加
	    tabIntent = new Intent().setClass(this, main.class);
	    spec = tabHost.newTabSpec("").setIndicator("2").setContent(tabIntent);
	    tabHost.addTab(spec);
	 
	    // 2つめのタブを(0から)選択
	    tabHost.setCurrentTab(1);


		
		
	}

}
