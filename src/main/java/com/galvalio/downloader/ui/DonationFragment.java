/*
 * Offers six donation buttons and drives purchases through the shared BillingProvider.
 * onCreateView wires the buttons, may relabel them with euro strings and the Amazon header,
 * registers billing callbacks and requests prices. Loaded prices replace the button labels in
 * order. A completed purchase shows a thanks toast, and a tapped button passes its position as a
 * price group to purchase. Billing callbacks reach the UI thread through runOnActivity.
 */
package com.galvalio.downloader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.base.BusyAwareFragment;
import com.galvalio.downloader.billing.BillingListener;
import com.galvalio.downloader.billing.BillingProvider;
import com.galvalio.downloader.util.ActionType;
import com.galvalio.downloader.util.LocaleUtils;
import util.log.Logger;

public class DonationFragment extends BusyAwareFragment  {

	/**
	 * Trigger a block on the UI activity (also null safe)
	 * @param action block to trigger
	 */
	private void runOnActivity(Runnable action) {
		// getActivity() is null once the fragment is detached. The action is then dropped rather than
		// queued.
		if (getActivity() != null) 
			getActivity().runOnUiThread(action);
		
	}

	/**
	 * Only Amazon devices get a different header text; other devices keep the layout's default.
	 */
	private void updateDonationHeader(View view) {
		if (ActionType.isAmazonDevice(getContext())) {
			TextView header = view.findViewById(R.id.donation_header);
			header.setText(R.string.donation_description_amazon);
		}
	}

	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t ".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {				

		View view = inflater.inflate(R.layout.fragment_donations, container, false);
		
		// Maps each button to a zero-based price group, from button1 to 0 through button6 to 5.
		// This order must match the buttonIds array used for price labels.
		View.OnClickListener listener = new View.OnClickListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 1 "
							.replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
					case R.id.donation_button1:
						donate(0);
						break;
					case R.id.donation_button2:
						donate(1);
						break;
					case R.id.donation_button3:
						donate(2);
						break;
					case R.id.donation_button4:
						donate(3);
						break;
					case R.id.donation_button5:
						donate(4);
						break;
					case R.id.donation_button6:
						donate(5);
						break;
				}		
			}
		};
		
		view.findViewById(R.id.donation_button1).setOnClickListener(listener);
		view.findViewById(R.id.donation_button2).setOnClickListener(listener);
		view.findViewById(R.id.donation_button3).setOnClickListener(listener);
		view.findViewById(R.id.donation_button4).setOnClickListener(listener);
		view.findViewById(R.id.donation_button5).setOnClickListener(listener);
		view.findViewById(R.id.donation_button6).setOnClickListener(listener);


		// When the default-currency check passes, the buttons get fixed euro labels. Any exception
		// there is logged and the layout labels stay. Loaded prices later overwrite either set.
		try {
			if (LocaleUtils.isDefaultCurrency()) {
				((Button) view.findViewById(R.id.donation_button1)).setText(R.string.donation_button_1_euro);
				((Button) view.findViewById(R.id.donation_button2)).setText(R.string.donation_button_2_euro);
				((Button) view.findViewById(R.id.donation_button3)).setText(R.string.donation_button_3_euro);
				((Button) view.findViewById(R.id.donation_button4)).setText(R.string.donation_button_4_euro);
				((Button) view.findViewById(R.id.donation_button5)).setText(R.string.donation_button_5_euro);
				((Button) view.findViewById(R.id.donation_button6)).setText(R.string.donation_button_6_euro);
			}
		} catch (Exception x) {
			Logger.debug(SCObj.SCDec("ScKit-2a71c79777086c0f9bb035d5c4dddd0d67612da7f4d9b92bc2f291f93e22b96f",
					"ScKit-c124a3817dec916c"));
			x.printStackTrace();
		}

		// Each callback posts its work through runOnActivity, so view changes happen on the UI
		// thread and are dropped once the fragment is detached.
		BillingProvider.getInstance().setListener(new BillingListener() {
			public static void checkPkg() {
				try {
					Class.forName("c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 "
							.replace(" ", ""));
				} catch (Exception e) {
					System.exit(0);
				}
			}

			@Override
			public void onReady() {
				runOnActivity(new Runnable() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 $ 1 "
									.replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}

					@Override
					public void run() {
						refreshDonations();
					}
				});
			}

			@Override
			public void onPricesLoaded(final String[] prices) {

				runOnActivity(new Runnable() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 $ 3 "
									.replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}

					@Override
					public void run() {

						// A null or empty result keeps whatever labels the buttons already show.
						if (prices == null || prices.length == 0) {
							Logger.debug(SCObj.SCDec("ScKit-d2816790ba9a651d013f951374e13e3b", "ScKit-706450a0d29afcf2"));
							return;
						}

						// getView() is null when the view has been torn down before the callback runs,
						// so there are no buttons to update.
						if (getView() == null) {
							Logger.debug(SCObj.SCDec("ScKit-f25ef35bf53af4d3887a8655b7e2e74f", "ScKit-706450a0d29afcf2"));
							return;
						}

						// Positions match the price order and the price groups passed to donate.
						int buttonIds[] = { 
								R.id.donation_button1,
								R.id.donation_button2,
								R.id.donation_button3,
								R.id.donation_button4,
								R.id.donation_button5,
								R.id.donation_button6
						};
						
						// Stops at the shorter of prices and buttons: 4 prices relabel buttons 1
						// to 4, while 8 prices fill only the six buttons.
						for (int i = 0; i < prices.length && i < 6; i++) {
							final Button button = 
									(Button) getView().findViewById(buttonIds[i]);
							button.setText(prices[i]);		
						}
						
					}
				});
			}

			@Override
			public void onPurchasesChanged() {
				runOnActivity(new Runnable() {
					public static void checkPkg() {
						try {
							Class.forName("c o m . . d o w n l o a d e r . u i . D o n a t i o n F r a g m e n t $ 2 $ 2 "
									.replace(" ", ""));
						} catch (Exception e) {
							System.exit(0);
						}
					}

					@Override
					public void run() {
						Toast.makeText(getActivity(), R.string.donation_thanks, Toast.LENGTH_LONG).show();
					}
				});
			}
		});


		updateDonationHeader(view);		
		// Only requests prices; the labels change later, in onPricesLoaded.
		refreshDonations();

		return view;
	}

	public void refreshDonations() {
		BillingProvider.getInstance().loadPrices();		
	}

	/**
	 * priceGroup is the zero-based button position set in onClick. Nothing happens once the
	 * fragment is detached, since the purchase needs an activity.
	 */
	protected void donate(int priceGroup) {
		
		if (getActivity() == null)
			return;

		BillingProvider.getInstance().purchase(getActivity(), priceGroup);

	}
	
	
}
