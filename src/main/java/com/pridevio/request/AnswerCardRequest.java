/*
 * Fetches a pupil's answer cards for one subject and folds them into the single AnswerCardInfo
 * returned by getAnswerCard. run posts the pupil id and subject name. On flag 0,
 * combineCardsWithDeadline combines the valid cards in data, and mergeCards then merges in the
 * invalid cards; mergeCards falls back to aggregateCards when no valid card was found. Success
 * fires event 306 and any failure 307, with errorMessage taking the server's msg when one is
 * given.
 */
package com.pridevio.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pridevio.common.AnswerCardInfo;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.common.AppConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerCardRequest extends BaseRequest {
	private int pupilId;
	private String subjectName;
	private AnswerCardInfo answerCard;
	private String errorMessage;
	
	public AnswerCardRequest(int userId, String subject) {
		super(AppConfig.SERVER + "/aq/pupil/findAllValidAnswerCard.json");
		this.pupilId = userId;
		this.subjectName = subject;
		// Default message, kept when a failed response has no msg, or when the failure comes from
		// an empty result or an exception.
		errorMessage = "充值失败";
	}

	public AnswerCardInfo getAnswerCard() {
		return answerCard;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}

	@Override
	public void run() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pupilId", String.valueOf(pupilId));
		map.put("subjectName", subjectName);
		try {
			Logger.debug("------ReqGetAnswerCardInfo----------map = "
					+ map.toString());
			String result = NetworkUtils.post(this, map);
			Logger.debug("------ReqGetAnswerCardInfo----------result = "
					+ result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject object = new JSONObject(result);
				int flag = object.isNull("flag") ? 1 : object
						.optInt("flag");
				// getJSONArray throws when data or ineffetive_cards is missing, so both keys must
				// be present, even if empty. Otherwise the catch fires 307 even after the valid
				// cards were combined.
				if (flag == 0) {
					// 有效卡片的信息
					JSONArray dataArray = object.getJSONArray("data");
					if (dataArray != null && dataArray.length() > 0) {
						List<AnswerCardInfo> answerCards = JSON.parseArray(
								dataArray.toString(), AnswerCardInfo.class);
						combineCardsWithDeadline(answerCards);
					}
					// 无效卡片的信息，合并到有效卡片中
					JSONArray ineffectiveDataArray = object
							.getJSONArray("ineffetive_cards");
					if (ineffectiveDataArray != null
							&& ineffectiveDataArray.length() > 0) {
						List<AnswerCardInfo> ineffeciveAnswerCards = JSON
								.parseArray(ineffectiveDataArray.toString(),
										AnswerCardInfo.class);
						mergeCards(ineffeciveAnswerCards);
					}
					dispatchEvent(
							306, // 成功
							this);
				} else {
					errorMessage = object.isNull("msg")? errorMessage:object.optString("msg");
					dispatchEvent(
							307, // 失败
							this);
				}
			} else {
				dispatchEvent(307,
						this);
			}
		} catch (Exception e) {
			dispatchEvent(307, this);
			e.printStackTrace();
		}
	}

	/**
	 * 合并答疑卡，将无效卡片的信息合并到有效卡片中去，只累计余额小于0的部分
	 * @param answerCards  无效的答疑卡片列表
	 */
	private void mergeCards(List<AnswerCardInfo> answerCards) {
		// When no valid card was parsed, the invalid cards alone become the card. Otherwise only
		// their costs and negative balances are added to the combined valid card. Example: a valid
		// card with left 5 and cost 3, plus invalid cards (left -2, cost 4) and (left 3, cost 1),
		// gives cost 8 and left 3.
		if(answerCard == null){
			aggregateCards(answerCards);
		} else {
			
			int leftValue = answerCard.getLeftChargeValue();
			int costValue = answerCard.getCostChargeValue();
			
			// 遍历所有的无效答疑卡
			for(int i = 0; i < answerCards.size(); i++){
				// This local shadows the field, which is why the updates below go through
				// this.answerCard.
				AnswerCardInfo answerCard = answerCards.get(i);
				costValue += answerCard.getCostChargeValue();  // 已花费的提问次数等于以前已花费的 + 所有的无效答疑卡片花费的
				// 如果余额 小于 0
				if(answerCard.getLeftChargeValue() < 0){
					leftValue += answerCard.getLeftChargeValue(); // 余额等于以前的余额 + 无效答疑卡片的负余额
				}
			}
			this.answerCard.setCostChargeValue(costValue); // 消耗了的
			this.answerCard.setLeftChargeValue(leftValue); // 尚余
			// The subject name is overwritten with the first invalid card's. The list is non-empty
			// because run checks the length before calling.
			this.answerCard.setSubjectName(answerCards.get(0).getSubjectName());
		}
		
	}
	/***
	 *  聚合所有的答疑卡为一个
	 */
	private void aggregateCards(List<AnswerCardInfo> answerCards) {
		// A single card is used as it is, with its deadline reset to 0. Several cards are summed
		// into a new card whose balance counts only negative leftovers; for example, leftovers -1,
		// 4 and -2 give -3.
		if(answerCards.size() == 1){
			answerCard = answerCards.get(0);
			answerCard.setDeadline(0);
		}else{
			answerCard = new AnswerCardInfo();
			int costValue = 0; //消耗
			int rechargeValue = 0; //充值
			int leftValue = 0; //尚余
			for(int i = 0; i < answerCards.size(); i++){
				AnswerCardInfo card = answerCards.get(i);
				rechargeValue += card.getRechargeValue();
				costValue += card.getCostChargeValue();
				if(card.getLeftChargeValue() < 0){
					leftValue += card.getLeftChargeValue();
				}
			}
			answerCard.setRechargeValue(rechargeValue);
			answerCard.setLeftChargeValue(leftValue);
			answerCard.setCostChargeValue(costValue);
			answerCard.setDeadline(0);
			answerCard.setSubjectName(answerCards.get(0).getSubjectName());
		}
	}

	/**
	 * 合并有效的答疑卡，死线从第一张卡的死线开始，每多一张卡加1个月
	 */
	private void combineCardsWithDeadline(List<AnswerCardInfo> answerCards) {
		// A single card keeps its own deadline. For several cards, all three totals include every
		// card, positive balances too, and only the first card's deadline is read. Each later card
		// adds one calendar month, so three cards end two months after the first card's deadline.
		if(answerCards.size() == 1){ //只有一张卡时，直接作为答疑卡的界面显示
			answerCard = answerCards.get(0);
		} else{
			//有两张或两张以上的卡片
			answerCard = new AnswerCardInfo();
			Calendar deadLine = Calendar.getInstance();
			int rechargeValue = 0;
			int costValue = 0;
			int leftValue = 0;
			for(int i = 0; i < answerCards.size(); i++){
				AnswerCardInfo card = answerCards.get(i);
				rechargeValue += card.getRechargeValue();
				costValue += card.getCostChargeValue();
				leftValue += card.getLeftChargeValue();
				if(i == 0){
					deadLine.setTimeInMillis(card.getDeadline());
				}else {
					deadLine.add(Calendar.MONTH, 1); // 下一张的死线在上一张的死线基础上加1个月
				}
			}
			answerCard.setRechargeValue(rechargeValue);
			answerCard.setCostChargeValue(costValue);
			answerCard.setLeftChargeValue(leftValue);
			answerCard.setDeadline(deadLine.getTimeInMillis());
			answerCard.setSubjectName(answerCards.get(0).getSubjectName());
		}
		
	}
}
