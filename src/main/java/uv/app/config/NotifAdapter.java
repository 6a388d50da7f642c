/*
 * Shows a list of notification entries as rows with a title and two message lines, and makes the
 * second message line open the entry's link when tapped. The getIsBan value picks where the link
 * goes: "5" opens WebViewActivity, "2" opens PromoWebActivity, and any other value hands the link
 * to the system as an ACTION_VIEW intent.
 */
package uv.app.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import binary.options.robot.PromoWebActivity;
import binary.options.robot.R;
import binary.options.robot.WebViewActivity;

import java.util.ArrayList;

public class NotifAdapter extends BaseAdapter
{
    Context mContext;
    /**
     * The adapter keeps the caller's list itself, not a copy, and reads the count and every row
     * from it.
     */
    ArrayList<NotifBean> arrBeans;

    public NotifAdapter(Context context, ArrayList<NotifBean> beans)
    {
        mContext = context;
        arrBeans = beans;
    }

    @Override
    public int getCount()
    {
        return arrBeans.size();
    }

    @Override
    public Object getItem(int position)
    {
        return arrBeans.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it does not follow an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view==null)
            view = inflater.inflate(R.layout.item_notification, null);

        final TextView tvTitle = (TextView)view.findViewById(R.id.tvNTitle);
        final TextView tvText = (TextView)view.findViewById(R.id.tvNText);
        final TextView tvMsg2 = (TextView)view.findViewById(R.id.tvNText2);

        // All three texts are set on every bind, because a recycled row still shows the previous
        // entry's text.
        tvTitle.setText(arrBeans.get(pos).getTitle());
        tvText.setText(arrBeans.get(pos).getMsg1());
        tvMsg2.setText(arrBeans.get(pos).getMsg2());

        // A new listener replaces the old one on each bind and captures pos, so a recycled row
        // acts for the entry it was last bound to.
        tvMsg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // getIsBan must not be null here, or equals throws.
                if(arrBeans.get(pos).getIsBan().equals("5"))    // WebView
                {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", arrBeans.get(pos).getLink());
                    mContext.startActivity(intent);
                }
                else if(arrBeans.get(pos).getIsBan().equals("2"))  //web promo
                {
                    Intent intent = new Intent(mContext, PromoWebActivity.class);
                    intent.putExtra("link", arrBeans.get(pos).getLink());
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Any value other than "5" or "2", for example "0", sends the raw link to
                    // whichever app handles its scheme.
                    i.setData(Uri.parse(arrBeans.get(pos).getLink()));
                    mContext.startActivity(i);
                }
            }
        });

        return view;
    }
}
