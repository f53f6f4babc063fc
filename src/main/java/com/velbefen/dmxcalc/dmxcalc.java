/*
 * Converts a DMX address into the on/off pattern of a 10-switch DIP bank, and back again. The
 * address is picked on a stream wheel plus hundreds, tens and units wheels, and equals the stream
 * index times 512 plus those digits. The plus/minus buttons, the address dialog and switch taps
 * only move the wheels. One shared change listener then redraws the switches, updates the address
 * text and stores the address. The orientation flags mrh and mrv, the step and the address persist
 * in the "DMX Calculator" preferences and are restored in onCreate.
 */
package com.velbefen.dmxcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class dmxcalc extends Activity{
	/**
	 * Shared by all four wheels and also called directly by Swap to redraw; it is assigned late in
	 * onCreate, so Swap must not run before that.
	 */
	OnWheelChangedListener  wheelListener ;
	/**
	 * Values of mrh: with TEN_TO_ONE switch 1 carries the lowest bit (1), with ONE_TO_TEN switch 1
	 * carries the highest (512).
	 */
	int TEN_TO_ONE=0;
	int ONE_TO_TEN=1;
	/**
	 * Values of mrv: with ON_UP a set bit shows the on image, with ON_DOWN the images are inverted
	 * so a clear bit shows on.
	 */
	int ON_UP=0;
	int ON_DOWN=1;
	/**
	 * Each stream holds 512 addresses, so the largest absolute address that Add and the address
	 * dialog accept is 32*512 = 16384.
	 */
	int MAX_STREAM=32;

	WheelView d1;
	WheelView d2;
	WheelView d3;
	WheelView stream;
	Button plus;
	Button minus;
	ImageView dip10;
	ImageView dip9;
	ImageView dip8;
	ImageView dip7;
	ImageView dip6;
	ImageView dip5;
	ImageView dip4;
	ImageView dip3;
	ImageView dip2;
	ImageView dip1;
	ImageView dipt;
	ImageView dipb;
	/**
	 * Current orientation, one of the constants above; loaded from preferences in onCreate and
	 * toggled from the menu.
	 */
	int mrh;
	int mrv;
	/**
	 * Amount the plus and minus buttons move the address, kept within 1..512 by Step.
	 */
	int step;
	/**
	 * Screen height in pixels at startup; both wheel adapters read it to pick text sizes.
	 */
	int height;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.mrh:
	            // Each toggle flips only its own flag, then Swap relabels, redraws and saves both
	            // flags together.
	            if (mrh == TEN_TO_ONE)
	            	mrh = ONE_TO_TEN;
		        else
		        	mrh=TEN_TO_ONE;
	            Swap(mrh, mrv);
	            return true;
	        case R.id.mrv:
	            if (mrv == ON_UP)
	            	mrv=ON_DOWN;
		        else
		        	mrv=ON_UP;
	            Swap(mrh, mrv);
	            return true;
	        case R.id.step:
	        	Step();
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	/**
	 * On OK an unparsable entry keeps the old step, and any value outside 1..512 falls back to 1,
	 * so 600 becomes 1. The result is saved under STEP and picked up by the plus/minus listeners
	 * on their next click.
	 */
	private void Step()
	{
		AlertDialog.Builder stepDialog = new AlertDialog.Builder(this);
	    stepDialog.setCancelable(true);
	    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.address_input,
	                                   (ViewGroup) findViewById(R.id.dialog_root));
	    final TextView stepv = (TextView)layout.findViewById(R.id.address_edit);
	    stepv.setSelectAllOnFocus(true);
	    //set step value
	    stepv.setText(String.format("%d", step));
	    stepDialog.setView(layout);
	    stepDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try{
			    	step = Integer.parseInt(stepv.getText().toString());
		    	}catch(NumberFormatException nfe){
		    		System.out.println("Could not parse " + nfe);
		    	}
		    	if (step>512 || step <1)
		    	{
		    		step=1;
		    	}
	    	    //get settings
	    	    SharedPreferences sets = getSharedPreferences("DMX Calculator", MODE_PRIVATE);
	    	    SharedPreferences.Editor newsets = sets.edit();
	    	    //set steps to settings
	    	    newsets.putInt("STEP", step);
	    	    newsets.commit();
				dialog.cancel();
			}
        });
        stepDialog.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = stepDialog.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
	}
	/**
	 * Places the top and bottom labels around the switch bank: with ON_UP the top image sits above
	 * and the bottom one (bot or botr by MRH) below; with ON_DOWN they trade places. It then
	 * forces a redraw and stores both flags.
	 */
	private void Swap(int MRH, int MRV)
	{
		 if(MRV==ON_UP)
		 {
			 dipt.setImageResource(R.drawable.top);
			 if (MRH==TEN_TO_ONE)
			 {
				 dipb.setImageResource(R.drawable.bot);				 
			 }
			 else
			 {
				 dipb.setImageResource(R.drawable.botr);
			 }
		 }
		 else
		 {
			 if (MRH==TEN_TO_ONE)
			 {
				 dipt.setImageResource(R.drawable.bot);
			 }
			 else
			 {
				 dipt.setImageResource(R.drawable.botr);
			 }
			 
			 dipb.setImageResource(R.drawable.top);
		 } 
		 // The listener ignores its arguments, so null is passed; this call repaints switches and
		 // text after an orientation change and also at startup.
		 wheelListener.onChanged(null, 0, 1);
		 //get settings
		 SharedPreferences sets = getSharedPreferences("DMX Calculator", MODE_PRIVATE);
 	    SharedPreferences.Editor newsets = sets.edit();
		    //set mrh,mrv to settings
		    newsets.putInt("MRH", MRH);
		    newsets.putInt("MRV", MRV);
		    newsets.commit();
	}
	/**
	 * Moves the absolute address by stp across stream boundaries; a result above 16384 is ignored
	 * and the wheels stay put. Example: stream index 0 with digits 5,1,2 is 512, and +1 gives 513,
	 * which lands on stream index 1 as 0,0,1.
	 */
	void Add(int stp)
	{
		
		// The stream index counts from 0 while the wheel labels count from 1, so the first stream
		// adds nothing.
		int DMX=stream.getCurrentItem()*512+d3.getCurrentItem()*100+d2.getCurrentItem()*10+d1.getCurrentItem();
		int NEW_DMX=DMX+stp;
		if (NEW_DMX<=MAX_STREAM*512)
		{
			stream.setCurrentItem((NEW_DMX-1)/512);
			// The offset within a stream is split back into hundreds, tens and units as onCreate
			// does: 517 gives (517-1)%512+1 = 5, so 0,0,5, and 512 stays on its stream as 5,1,2.
			d3.setCurrentItem(((NEW_DMX-1)%512+1)/100);
			d2.setCurrentItem(((NEW_DMX-1)%512+1-d3.getCurrentItem()*100)/10);
			d1.setCurrentItem((NEW_DMX-1)%512+1-d3.getCurrentItem()*100-d2.getCurrentItem()*10);
		}
	}
	/**
	 * Toggles one switch by flipping its bit in the within-stream value and writing the digits
	 * back; the stream wheel is left alone. The subtraction binds before the shift, so in
	 * TEN_TO_ONE dip 10 flips 1<<9 = 512, and in ONE_TO_TEN it flips 512>>9 = 1.
	 */
	void PinClick(int dip)
	{
		int DIP_MASK;
		int DMX=d3.getCurrentItem()*100+d2.getCurrentItem()*10+d1.getCurrentItem();
		if (mrh==TEN_TO_ONE)
			DIP_MASK=1<<dip-1;
		else
			DIP_MASK=(512)>>dip-1;
		int NEW_DMX=0;
		// Clears the bit if set and sets it otherwise; for example 1 with dip 10 in TEN_TO_ONE
		// becomes 513, shown as 5,1,3.
		if ((DMX & DIP_MASK)!=0)
		{
			NEW_DMX=(DMX & ~DIP_MASK);
		}
		else
		{
			NEW_DMX=(DMX | DIP_MASK);
		}
		d3.setCurrentItem(NEW_DMX/100);
		d2.setCurrentItem((NEW_DMX-d3.getCurrentItem()*100)/10);
		d1.setCurrentItem(NEW_DMX-d3.getCurrentItem()*100-d2.getCurrentItem()*10);
	}

    
    /**
     * Builds the wheels and switch views, restores the saved address and wires every listener,
     * then applies the saved step and orientation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.main);
	    this.getWindow().setTitle(this.getResources().getText(R.string.app_name));
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
	    // The adapters size their text by this height: under 400, under 600, or larger.
	    height = display.getHeight();
	    

	    stream=(WheelView)findViewById(R.id.stream);
        // The wheel has 32 entries labelled 1..32; its current item is the 0-based stream index.
        stream.setViewAdapter(new StreamViewAdapter(this,1,MAX_STREAM));
        stream.setVisibleItems(7);
	    
	    
	    d3=(WheelView)findViewById(R.id.hun);
	    // Hundreds stop at 5 because a stream holds at most 512, yet 513..599 can still be dialled
	    // and are then shown as invalid.
	    d3.setViewAdapter(new NumberViewAdapter(this,0,5));
	    d3.setVisibleItems(7);
	    
	    d2=(WheelView)findViewById(R.id.dec);
	    d2.setViewAdapter(new NumberViewAdapter(this,0,9));
	    d2.setVisibleItems(7);
	    
	    d1=(WheelView)findViewById(R.id.num);
	    d1.setViewAdapter(new NumberViewAdapter(this,0,9));
	    d1.setVisibleItems(7);
	    
	    plus=(Button)findViewById(R.id.plus);
	    minus=(Button)findViewById(R.id.minus);
	    final TextView text=(TextView)findViewById(R.id.address);
	    // Placeholder; the real text is written by the change listener once Swap runs at the end
	    // of onCreate.
	    text.setText(this.getResources().getText(R.string.addr_txt)+" 1");
	    
	    //set pin labels
			dip10=(ImageView)findViewById(R.id.d10);
		    dip9=(ImageView)findViewById(R.id.d9);
		    dip8=(ImageView)findViewById(R.id.d8);
		    dip7=(ImageView)findViewById(R.id.d7);
		    dip6=(ImageView)findViewById(R.id.d6);
		    dip5=(ImageView)findViewById(R.id.d5);
		    dip4=(ImageView)findViewById(R.id.d4);
		    dip3=(ImageView)findViewById(R.id.d3);
		    dip2=(ImageView)findViewById(R.id.d2);
		    dip1=(ImageView)findViewById(R.id.d1);
		    dipt=(ImageView)findViewById(R.id.top);
		    dipb=(ImageView)findViewById(R.id.bot);
		    
		    dip10.setClickable(true);
		    dip9.setClickable(true);
		    dip8.setClickable(true);
		    dip7.setClickable(true);
		    dip6.setClickable(true);
		    dip5.setClickable(true);
		    dip4.setClickable(true);
		    dip3.setClickable(true);
		    dip2.setClickable(true);
		    dip1.setClickable(true);
	    
	    
	    //get settings
	    SharedPreferences settings = getSharedPreferences("DMX Calculator", MODE_PRIVATE);
	    //get DMX setting
	    int dmx=settings.getInt("DMX", 1);
	    // Same split as in Add, done before any change listener is attached, so restoring the
	    // wheels neither redraws nor saves.
	    stream.setCurrentItem((dmx-1)/512);
	    d3.setCurrentItem(((dmx-1)%512+1)/100);
	    d2.setCurrentItem(((dmx-1)%512+1-d3.getCurrentItem()*100)/10);
		d1.setCurrentItem((dmx-1)%512+1-d3.getCurrentItem()*100-d2.getCurrentItem()*10);

	    
	    
	    //Button + listener
	    OnClickListener PlusListener = new OnClickListener() {
			public void onClick(View v) {
				// step is read at click time, so a change made in the step dialog applies at once.
				Add(step);
			}
	    };
		//Button - listener
	    OnClickListener MinusListener = new OnClickListener() {
			public void onClick(View v) {
				Add(0-step);
			}
	    };

	    //Switch controller listeners
	    OnClickListener DIPListener10 = new OnClickListener() {
			public void onClick(View v) {
				// Each switch passes its own 1-based number; PinClick maps it to a bit according
				// to the current mrh.
				PinClick(10);
			}
	    };
	    OnClickListener DIPListener9 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(9);
			}
	    };
	    OnClickListener DIPListener8 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(8);
			}
	    };
	    OnClickListener DIPListener7 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(7);
			}
	    };
	    OnClickListener DIPListener6 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(6);
			}
	    };
	    OnClickListener DIPListener5 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(5);
			}
	    };
	    OnClickListener DIPListener4 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(4);
			}
	    };
	    OnClickListener DIPListener3 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(3);
			}
	    };
	    OnClickListener DIPListener2 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(2);
			}
	    };
	    OnClickListener DIPListener1 = new OnClickListener() {
			public void onClick(View v) {
				PinClick(1);
			}
	    };

	    
	    
	    
	    
	    
		// Lets the user type an absolute address. An unparsable entry or one above 16384 becomes
		// 0, which the split leaves as stream 1 with 0,0,0, and the change listener shows that as
		// invalid.
		OnClickListener TextListener=new OnClickListener() {
				public void onClick(View v) {
				    final AlertDialog.Builder address = new AlertDialog.Builder(dmxcalc.this);
				    address.setCancelable(true);
				    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				    View layout = inflater.inflate(R.layout.address_input,
				                                   (ViewGroup) findViewById(R.id.dialog_root));
				    final TextView edit = (TextView)layout.findViewById(R.id.address_edit);
				    edit.setSelectAllOnFocus(true);
				    address.setView(layout);
				    address.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							int dmx=0;
					    	try{
						    	dmx = Integer.parseInt(edit.getText().toString());
					    	}catch(NumberFormatException nfe){
					    		System.out.println("Could not parse " + nfe);
					    	}
					    	if (dmx>MAX_STREAM*512)
					    	{
					    		dmx=0;
					    	}
					    	
					    	//set address value
						    stream.setCurrentItem((dmx-1)/512);
						    d3.setCurrentItem(((dmx-1)%512+1)/100);
						    d2.setCurrentItem(((dmx-1)%512+1-d3.getCurrentItem()*100)/10);
							d1.setCurrentItem((dmx-1)%512+1-d3.getCurrentItem()*100-d2.getCurrentItem()*10);
							dialog.cancel();
						}
			        });
			        address.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
			        AlertDialog alert = address.create();
			        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			        alert.show(); 
				}
	        };
	    
	    
	    
	    
	    
	    
	    //associate Switch listeners
	    dip10.setOnClickListener(DIPListener10);
	    dip9.setOnClickListener(DIPListener9);
	    dip8.setOnClickListener(DIPListener8);
	    dip7.setOnClickListener(DIPListener7);
	    dip6.setOnClickListener(DIPListener6);
	    dip5.setOnClickListener(DIPListener5);
	    dip4.setOnClickListener(DIPListener4);
	    dip3.setOnClickListener(DIPListener3);
	    dip2.setOnClickListener(DIPListener2);
	    dip1.setOnClickListener(DIPListener1);
	    //associate Button listeners
	    plus.setOnClickListener(PlusListener);
	    minus.setOnClickListener(MinusListener);
	    //associate Text listener
	    text.setOnClickListener(TextListener);

	    
	    
	    //picker event listener
	     wheelListener =new OnWheelChangedListener() {
			// Recomputes everything from the wheels, so its arguments are unused. It saves the
			// absolute address, shows it only when the within-stream value is 1..512, and sets the
			// image of each of the 10 switches from the matching bit.
			public void onChanged(WheelView wheel, int oldValue,int newValue) {
		    	//build handlers array
			    ImageView dip[]=new ImageView[10];
			    // dip[i] is the switch that shows bit i: switch i+1 in TEN_TO_ONE and switch 10-i
			    // otherwise, the same mapping PinClick uses to pick its mask.
			    if(mrh!=TEN_TO_ONE)
			    {
			    	dip[9]=dip1;
			    	dip[8]=dip2;
			    	dip[7]=dip3;
			    	dip[6]=dip4;
			    	dip[5]=dip5;
			    	dip[4]=dip6;
			    	dip[3]=dip7;
			    	dip[2]=dip8;
				    dip[1]=dip9;
				    dip[0]=dip10;
			    }
			    else
			    {
			    	dip[9]=dip10;
			    	dip[8]=dip9;
			    	dip[7]=dip8;
			    	dip[6]=dip7;
			    	dip[5]=dip6;
			    	dip[4]=dip5;
			    	dip[3]=dip4;
			    	dip[2]=dip3;
				    dip[1]=dip2;
				    dip[0]=dip1;
			    }
				
				
			    Integer DMX,address;
			    DMX=d3.getCurrentItem()*100+d2.getCurrentItem()*10+d1.getCurrentItem();
			    // Example: stream index 1 with digits 0,0,1 gives 513, which is both stored and
			    // displayed.
			    address=stream.getCurrentItem()*512+DMX;
			    
				//get settings
			    SharedPreferences sets = getSharedPreferences("DMX Calculator", MODE_PRIVATE);
			    SharedPreferences.Editor newsets = sets.edit();
			    newsets.putInt("DMX", address);//set DMX to settings
			    newsets.commit();
			    //display text
			    if (DMX>=1&&DMX<=512)
			    	text.setText(getResources().getText(R.string.addr_txt)+" "+ address.toString());
			    else
			    	text.setText(getResources().getText(R.string.inval_txt));
			    //turn switches on and off
				for(int i=0;i<10;i++)
				{
					// The wheel ranges cap DMX at 599, which fits within these 10 bits, so no set
					// bit goes undrawn.
					int bit=(DMX>>i)&1;
					if(mrv==ON_DOWN)
					{
						if(bit==0)
							dip[i].setImageResource(R.drawable.on);
						else
							dip[i].setImageResource(R.drawable.off);
					}
					else
					{
						if(bit==1)
							dip[i].setImageResource(R.drawable.on);
						else
							dip[i].setImageResource(R.drawable.off);
					}
				}
		    }
	    };
	    // Attached only after the initial positions are set, so restoring them triggers no save.
	    stream.addChangingListener(wheelListener);
	    d3.addChangingListener(wheelListener);
	    d2.addChangingListener(wheelListener);
	    d1.addChangingListener(wheelListener);
	    
	    // Loaded last because Swap calls wheelListener, which must already exist; Swap also draws
	    // the first switch pattern and address text.
	    step=settings.getInt("STEP", 1);
	    mrh=settings.getInt("MRH", TEN_TO_ONE);
	    mrv=settings.getInt("MRV", ON_UP);
	    Swap(mrh, mrv);
    }
    
    /**
     * getItemText returns empty text, so getItem fills in the label and the 1-based number itself,
     * sized by the screen height read in onCreate.
     */
    private class StreamViewAdapter extends AbstractWheelTextAdapter {
    	int minV, maxV;
        protected StreamViewAdapter(Context context, int minValue, int maxValue) {
            super(context, R.layout.stream_item, 0);
            setItemTextResource(R.id.stream_label);
            //calculate parameters
            minV=minValue;
            maxV=maxValue;
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
        	Integer idx;
            View view = super.getItem(index, cachedView, parent);
            // Item index 0 is shown as stream 1.
            idx=index+1;
            TextView label = (TextView)view.findViewById(R.id.stream_label);
            label.setText(getResources().getText(R.string.stream_txt)+" ");
            TextView number = (TextView)view.findViewById(R.id.stream_no);
            number.setText(idx.toString());
            number.setGravity(Gravity.CENTER_HORIZONTAL);
            //set size according to device resolution
            if(height<400)
            {
            	label.setTextSize(18f);
            	number.setTextSize(18f);
            }
            else
            {
            	// Mid-size and large screens get bigger text, with the label squeezed horizontally
            	// (0.9 and 0.8) to fit beside the number.
            	if(height<600)
            	{
            		label.setTextSize(24f);
            		label.setTextScaleX(0.9f);
            		number.setTextSize(24f);            		
            	}
            	else
            	{
            		label.setTextSize(26f);
            		label.setTextScaleX(0.8f);
            		number.setTextSize(30f);
            	}
            }
            return view;
        }
        @Override
        public int getItemsCount() {
        	// For the stream wheel, 1..32 gives 32 entries.
        	return maxV-minV+1;
        }
        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }
    /**
     * Shows the item index itself, which equals the digit because every wheel here starts at 0;
     * text sizes follow the same height thresholds as the stream adapter.
     */
    private class NumberViewAdapter extends AbstractWheelTextAdapter {
    	int minV, maxV;
        protected NumberViewAdapter(Context context, int minValue, int maxValue) {
            super(context, R.layout.number_item, 0);
            //calculate parameters
            minV=minValue;
            maxV=maxValue;
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView digit = (TextView)view.findViewById(R.id.digit_no);
            digit.setGravity(Gravity.CENTER_HORIZONTAL);
            digit.setText(Integer.toString(index));
            //set size according to device resolution
            if(height<400)
            {
            	digit.setTextSize(18f);
            }
            else
            {
            	if(height<600)
            	{
            		digit.setTextSize(24f);
            	}
            	else
            	{
            		digit.setTextSize(30f);
            	}
            }
            return view;
        }
        @Override
        public int getItemsCount() {
        	// 0..5 gives 6 entries for hundreds, and 0..9 gives 10 each for tens and units.
        	return maxV-minV+1;
        }
        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }
}
