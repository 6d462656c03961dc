/*
 * Loads the seat map for one show and turns it into per-row seat lists. request signs the call
 * with the login key when an account is logged in, adding userAccount. Otherwise it uses
 * SyridexApp.defaultSign and omits the account. parserResult reads a HallInfo from data, then
 * walks each SeatRow, pairing its pipe-separated column ids with its pipe-separated love indexes
 * and marking the seats named in the hall's invalid-seat list. The handler receives seatInfosMap
 * and seatNumberMap, both keyed by row number in ascending order, together with the HallInfo.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.HallInfo;
import com.daldeto.paiyuanxian.bean.InvalidSeat;
import com.daldeto.paiyuanxian.bean.SeatRow;
import com.daldeto.paiyuanxian.seat.SeatInfo;
import com.daldeto.paiyuanxian.util.JsonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetSeatInfoTask extends HttpTask
{
	private String action = "mainQuery.do";
	private String actionName = "doTicketShowSeat";

	public GetSeatInfoTask(Context context, Handler eventHandler)
	{
		super(context, eventHandler);
		this.requestType = REQUEST_GET_SEAT_INFO;
	}

	public GetSeatInfoTask(Context context, Handler eventHandler,
						   boolean showProgress)
	{
		super(context, eventHandler, showProgress);
		this.requestType = REQUEST_GET_SEAT_INFO;
	}

	@Override
	public void request(HashMap<String, Object> object)
	{
		super.request(object);

		String bp = "";
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("actionName", actionName);
		map.put("showId", getHashMapValue("showId"));
		if(!SyridexApp.isAccountLogined)
		{
			String sign = SyridexApp.defaultSign;
			map.put("sign", sign);
		}
		else
		{
			map.put("userAccount", getHashMapValue("userAccount"));

			String appKey = LoginUtils.getValueByKey(context, "key");
			String sign = SyridexApp.generateSign(appKey);

			map.put("sign", sign);
		}

		bp = PackageUtil.mapParamToString(map);

		requestUrl = "http://ticket-server.example:8080/app/" + action;

		execute(new String[] { bp });
	}

	@Override
	protected void parserResult(Message msgObj, RequestResult requestResult,
			String resultStr) throws Exception
	{
		JSONObject mainObject = new JSONObject(resultStr);
		int result = mainObject.getInt("code");
		requestResult.type = result;

		// This is set before the branch so that a success keeps the standard text; the failure
		// branch overwrites it with the server's msg.
		requestResult.message = resultCommonStatus.get(requestResult.type);

		if (requestResult.type == HttpTask.STATUS_SUCCESS)
		{
			JSONObject dataObject = mainObject
					.getJSONObject("data");

			HallInfo hallInfo = JsonUtil.parseJson2Object(
					dataObject.toString(), HallInfo.class);
			
			if (hallInfo == null) 
			{
				// If data does not parse, an empty HallInfo is used instead of stopping here.
				hallInfo = new HallInfo();
			}

			
			ArrayList<SeatRow> seatRows = hallInfo.getRow();
			ArrayList<InvalidSeat> invalidSeats = hallInfo.getSeat();

			int rowCount = 0, columnCount = 0, j = 0;
			String seatInfo1 = "", seatInfo2 = "", seatRowId = "";
			SeatRow rowInfo = null;
			// TreeMap keeps rows ordered by row number. If two rows share a number, the later row
			// replaces the earlier one in both maps.
			SortedMap<Integer, String> seatNumberMap = new TreeMap<Integer, String>();
			SortedMap<Integer, ArrayList<SeatInfo>> seatInfosMap =  new TreeMap<Integer, ArrayList<SeatInfo>>();
			
			String[] invalidColumnIds = null;
			ArrayList<SeatInfo> seatInfos = null; 
			SeatInfo seatInfo = null;
			for (rowCount = 0; rowCount < seatRows.size(); rowCount++) 
			{
				rowInfo = seatRows.get(rowCount);
				seatInfo1 = rowInfo.getColumnIds();
				seatInfo2 = rowInfo.getLoveIndex();
				seatRowId = rowInfo.getRowId();
				seatNumberMap.put(rowInfo.getRowNum(), rowInfo.getRowId());

				// the last entry matching this row wins
				invalidColumnIds = null;
				for (j = 0; j < invalidSeats.size(); j++) 
				{
					if (seatRowId.equals(invalidSeats.get(j).getRowId()))
					{
						invalidColumnIds = invalidSeats.get(j).getColumnIds().split("\\|");
					}
				}

				// The split uses an escaped pipe because split takes a regex, and an unescaped |
				// would split between every character.
				String[] seatInfo1Array = seatInfo1.split("\\|");
				
				String[] seatInfo2Array = seatInfo2.split("\\|");
				
				seatInfos = new ArrayList<SeatInfo>();
				boolean isInvalid =false;
				// The loop stops at the shorter array. Example: columnIds "1|2|3" with loveIndex
				// "0|ZL" yields two seats: ("1", loveIndex 0) and ("2", loveIndex 3). Column "3"
				// is dropped.
				for (columnCount = 0; columnCount < seatInfo1Array.length && columnCount < seatInfo2Array.length; columnCount++) 
				{
					seatInfo = new SeatInfo();
					seatInfo.columnId = seatInfo1Array[columnCount];
					// column is the position in the split array, while columnId is the server's id
					// string; the two need not match.
					seatInfo.column = columnCount;
					seatInfo.row = rowInfo.getRowNum();
					seatInfo.rowId = seatRowId;
					String string = seatInfo2Array[columnCount];
					// The comparison ignores case, so "zl" also maps to 3. Any other value must
					// parse as an integer, otherwise Integer.valueOf throws NumberFormatException
					// out of parserResult before sendMessage is reached.
					if(string.toUpperCase().equals("ZL")){
						seatInfo.loveIndex = 3;
					}else{
						seatInfo.loveIndex = Integer.valueOf(string);
					}
					// Reset for every seat so that a match on an earlier column does not carry
					// over.
					isInvalid =false;
					if (invalidColumnIds != null) 
					{
						for (j = 0; j < invalidColumnIds.length; j++) 
						{
							// Matching compares id strings, not positions. If "2" is listed
							// invalid, the second seat in the example above ends with loveIndex 4
							// whatever its love value was.
							if (seatInfo.columnId.equals(invalidColumnIds[j])) 
							{
								isInvalid = true;
								break;
							}
						}
					}
					// seats listed as invalid for this row override the love index
					if(isInvalid)
					{
						seatInfo.loveIndex = 4;
					}
					seatInfos.add(seatInfo);
				}
				
				// Each row gets a fresh list, so no two rows share SeatInfo objects.
				seatInfosMap.put(rowInfo.getRowNum(), seatInfos);
			}

			requestResult.datas.put("seatInfosMap", seatInfosMap);
			requestResult.datas.put("hallInfo", hallInfo);
			requestResult.datas.put("seatNumberMap", seatNumberMap);

		}
		else
		{
			String errorMessage = mainObject.getString("msg");
			requestResult.message = errorMessage;
		}


		msgObj.obj = requestResult;
		eventHandler.sendMessage(msgObj);
	}

	@Override
	public void response(int responseCode, String responseMessage,
			String body)
	{
		super.response(responseCode, responseMessage, body);
	}

}
