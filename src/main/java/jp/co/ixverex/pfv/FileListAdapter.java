/*
 * Feeds myTextClass rows into a ListView, showing each row's text1 in the TextView of the
 * item_filelist layout. Row views are recycled, and a ViewHolder2 kept in each view's tag means
 * the TextView lookup runs only once per created view.
 */
package jp.co.ixverex.pfv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/*ListView にレイアウトとデータを供給するアダプタ */
public class FileListAdapter extends ArrayAdapter<myTextClass> {
	private LayoutInflater _Inflater;

	public FileListAdapter(Context context, List<myTextClass> objects) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default.
		super(context, 0, objects);
		_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if (convertView == null) {
			convertView = _Inflater.inflate(R.layout.item_filelist, parent, false);
			holder = new ViewHolder2();
			holder.text1 = (TextView) convertView.findViewById(R.id.txtview);
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder2) convertView.getTag();

		myTextClass item = getItem(position);
		holder.text1.setText(item.text1);
		
		return convertView;
	}
}
