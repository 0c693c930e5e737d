/*
 * Shows a fixed list of six help topics, each pairing a title with a page URL built on
 * HttpTool.HTTPURL, and opens HttpWordActivity for the tapped one. onCreate inflates the layout
 * and finds the views, then init wires the back button. initData fills listItems and attaches
 * HelpAdapter and the click listener. The chosen entry reaches the next screen through the static
 * field HttpWordActivity.httpWord, not through the Intent.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.lion.adapter.HelpAdapter;
import com.example.lion.entity.HttpWord;
import com.example.lion.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description:帮助界面
 * 
 */
public class HelpActivity extends BaseActivity{
	
    private ImageView back;
    /**
     * Kept so that initData can hand the activity to HelpAdapter; it is assigned in onCreate
     * before init runs, so it is never null when the adapter is built.
     */
    private HelpActivity context;
    private HelpAdapter helpAdapter;
    private ListView  listView;
    private List<HttpWord> listItems;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_help);
        
        context = this;
        back=(ImageView)findViewById(R.id.back);
        listView=(ListView)findViewById(R.id.lv_help);
        
        init();
    }
    
    private void init()
    {
    	back.setOnClickListener(new View.OnClickListener()
    	{   
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});
    	
    	initData();
    }

	private void initData()
	{
        // The order of the adds fixes each topic's list position: position 0 is the first entry
        // added and position 5 the last, and the click handler relies on this mapping.
        listItems = new ArrayList<HttpWord>(); 
        
        HttpWord httpword=new HttpWord();
        httpword.setTitle("如何一键报修");
        httpword.setUrl(HttpTool.HTTPURL+"yjbx.html");
        listItems.add(httpword);
        
        HttpWord httpword1=new HttpWord();
        httpword1.setTitle("如何查看订单状态");
        httpword1.setUrl(HttpTool.HTTPURL+"ckdd.html");
        listItems.add(httpword1);
        
        HttpWord httpword2=new HttpWord();
        httpword2.setTitle("如何添加功能按钮");
        httpword2.setUrl(HttpTool.HTTPURL+"tjgn.html");
        listItems.add(httpword2);
        
        HttpWord httpword3=new HttpWord();
        httpword3.setTitle("如何删除功能按钮");
        httpword3.setUrl(HttpTool.HTTPURL+"scgn.html");
        listItems.add(httpword3);
        
        HttpWord httpword4=new HttpWord();
        httpword4.setTitle("如何实名验证");
        httpword4.setUrl(HttpTool.HTTPURL+"smyz.html"); 
        listItems.add(httpword4);
        
        HttpWord httpword5=new HttpWord();
        httpword5.setTitle("如何添加地址");
        httpword5.setUrl(HttpTool.HTTPURL+"tjdz.html");
        listItems.add(httpword5);
   
        helpAdapter = new HelpAdapter(context,listItems);
        listView.setAdapter(helpAdapter);
        listView.setOnItemClickListener(new ItemClickListener());
    
	}
	
    class ItemClickListener implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			  // arg2 is the tapped row position, used directly as an index into listItems. The
			  // static field must be set before startActivity so that the new screen finds the
			  // chosen entry when it starts.
			  HttpWordActivity.httpWord=listItems.get(arg2);
			  Intent intent=new Intent(HelpActivity.this,HttpWordActivity.class);
			  startActivity(intent); 
		}

	}
    
}
