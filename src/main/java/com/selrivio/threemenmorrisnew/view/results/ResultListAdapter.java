/*
 * Renders the score table rows for a ListView, sizing four text columns from the row width given
 * at construction. Position 0 is always the heading row, so the record stored there is never read
 * and real records start at index 1. Rows are recycled, and every cell's width and text are set
 * again on each call, so no stale values remain.
 */
package com.selrivio.threemenmorrisnew.view.results;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivio.threemenmorrisnew.R;
import com.selrivio.threemenmorrisnew.common.AppUtils;
import com.selrivio.threemenmorrisnew.common.scores.GameRecord;

import java.util.List;

public class ResultListAdapter extends BaseAdapter {
	List<GameRecord> records;
	private int resultWidth;
	private int opponentWidth;
	private int gameNoWidth;
	private int remarkWidth;
	private Context context;
	

	/**
	 * Game number takes a fifth of the row, opponent and result a quarter each, and remark the
	 * rest minus 4; for a width of 1080 that is 216, 270, 270 and 320.
	 */
	public ResultListAdapter(Context context, List<GameRecord> records, int rowWidth) {
		this.context = context;
		this.records = records;
		gameNoWidth = rowWidth / 5;
		opponentWidth = rowWidth / 4;
		resultWidth = opponentWidth;
		remarkWidth = rowWidth - (gameNoWidth + opponentWidth + resultWidth)-4;
	}
	@Override
	public int getCount() 
	{
		return records.size();
	}

	/**
	 * Items and ids are not exposed; rows are built only from the list held here.
	 */
	@Override
	public Object getItem(int position) 
	{		
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		if(view == null)
		{
			LayoutInflater inflater =  LayoutInflater.from(context);
			view = inflater.inflate(R.layout.result_list, null);			
		}
		TextView gameNo = (TextView)view.findViewById(R.id.tv_game_no);
		TextView opponentName = (TextView)view.findViewById(R.id.tv_opponent_name);
		TextView result = (TextView)view.findViewById(R.id.tv_result);
		TextView remark = (TextView)view.findViewById(R.id.tv_remark);		
		
		gameNo.setWidth(gameNoWidth);
		opponentName.setWidth(opponentWidth);
		result.setWidth(resultWidth);
		remark.setWidth(remarkWidth);
		
		AppUtils.applyTextViewFont(gameNo, context);
		AppUtils.applyTextViewFont(opponentName, context);
		AppUtils.applyTextViewFont(result, context);
		AppUtils.applyTextViewFont(remark, context);
		
			
		// The heading row keeps this default remark text; record rows replace it with the record's
		// own result string.
		String remarkString="REMARK";  		
		if(position ==0)
		{
			gameNo.setText("GAME NO.");
			opponentName.setText("OPPONENT");
			result.setText("RESULT");
		}				
		else 
		{
			GameRecord game = records.get(position);
			gameNo.setText(""+game.getGameId());
			opponentName.setText(game.getOpponentName());
			// Result code 1 shows a win, 2 a loss, and any other value a draw.
			result.setText((game.getGameResult()==1)?"YOU WON":(game.getGameResult()==2)?"YOU LOOSE":"GAME DRAW");
			remarkString = game.getGameResultString();			
		}
		remark.setText(remarkString);		
		return view;
	}

}
