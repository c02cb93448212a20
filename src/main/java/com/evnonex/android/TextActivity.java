/*
 * Lets the user type a message and choose its typeface, color and size, and previews each choice
 * on the edit field as it is made. Two galleries share the panel area: the style and size buttons
 * toggle which one is visible, and the color button opens a color picker dialog. Every choice is
 * stored in a static field, so it carries over to later launches in the same process and is
 * restored in onCreate. Done copies the text into the static message and returns RESULT_OK with an
 * empty Intent, so the result reaches the caller only through these static fields.
 */
package com.evnonex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pippostercollage.android.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TextActivity extends Activity implements View.OnClickListener {
	public EditText textEdit;
	/**
	 * Null until the first onCreate, which sets it to Typeface.DEFAULT.
	 */
	public static Typeface typeface;
	/**
	 * onCreate treats 0 as unset and replaces it with white, so a picked color whose int value is
	 * 0 comes back as white on the next launch.
	 */
	public static int textColor;
	/**
	 * onCreate treats 0 as unset and replaces it with 100.
	 */
	public static float textSize;
	public LinearLayout styleLayout, sizeLayout;
	public Button styleButton, colorButton, sizeButton, doneButton;
	public Gallery styleGallery, sizeGallery;
	/**
	 * Written whenever Done is pressed, including when the text is blank and the activity stays
	 * open.
	 */
	public static String message;
	/**
	 * The order must match the position branches in the style gallery listener, for example index
	 * 3 loads Calcula.ttf.
	 */
	public Integer[] styleImages = {
			R.drawable.font1_creator,R.drawable.font2_gangnam,R.drawable.font3_greet,
			R.drawable.calcula, R.drawable.font5_little,R.drawable.font6_miss,
			R.drawable.font7_miss, R.drawable.font8_postoffice, R.drawable.font9_riesling,
			R.drawable.beacon };
	/**
	 * Twenty entries: the size listener maps position i to size 22 + 4*i, so position 5 gives 42
	 * and position 19 gives 98.
	 */
	public Integer[] sizeImages = { R.drawable.text_22, R.drawable.text_26,
			R.drawable.text_30, R.drawable.text_34, R.drawable.text_38,
			R.drawable.text_42, R.drawable.text_46, R.drawable.text_50,R.drawable.text_54,
			R.drawable.text_58, R.drawable.text_62, R.drawable.text_66,
			R.drawable.text_70, R.drawable.text_74, R.drawable.text_78,
			R.drawable.text_82, R.drawable.text_86, R.drawable.text_90,
			R.drawable.text_94, R.drawable.text_98 };

	/**
	 * Each item and its id are just the position; the count comes from styleImages.
	 */
	public class StyleAdapter extends BaseAdapter {
		public Context context;
		public int backgroundResId;

		public StyleAdapter(TextActivity context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return TextActivity.this.getStyleImages().length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Creates a new ImageView on every call instead of reusing convertView; FIT_XY
			// stretches the image to the cell.
			ImageView view = new ImageView(context);
			view.setImageResource(TextActivity.this.getStyleImages()[position]);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setBackgroundResource(backgroundResId);
			return view;
		}
	}

	/**
	 * Works the same way as StyleAdapter, but over sizeImages.
	 */
	public class SizeAdapter extends BaseAdapter {
		public Context context;
		public int backgroundResId;

		public SizeAdapter(TextActivity context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return TextActivity.this.getSizeImages().length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = new ImageView(context);
			view.setImageResource(TextActivity.this.getSizeImages()[position]);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setBackgroundResource(backgroundResId);
			return view;
		}
	}
	
	public EditText getTextEdit() {
		return this.textEdit;
	}

	public Integer[] getStyleImages() {
		return this.styleImages;
	}

	public Integer[] getSizeImages() {
		return this.sizeImages;
	}

	public void showColorPicker() {
		// The dialog always opens on green, whatever textColor currently holds; onOk stores the
		// color and applies it, and cancel leaves both unchanged.
		AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(this,
				Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						TextActivity.textColor = color;
						TextActivity.this.getTextEdit().setTextColor(color);
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {

					}
				});
		colorPickerDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The color case returns at once; the style and size cases show one panel and hide the
		// other.
		switch (v.getId()) {
		case R.id.font_color_but:
			showColorPicker();
			return;
		case R.id.font_style_but:
			styleLayout.setVisibility(View.VISIBLE);
			sizeLayout.setVisibility(View.GONE);
			break;
		case R.id.font_size_but:
			sizeLayout.setVisibility(View.VISIBLE);
			styleLayout.setVisibility(View.GONE);
			break;
		case R.id.text_done_but:
			message = textEdit.getText().toString();
			// A whitespace-only message shows a toast and keeps the activity open.
			if (message.trim().length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please Enter Some Message", Toast.LENGTH_SHORT).show();
				return;
			}
			// No extras are set, so the caller reads the static fields instead.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textsyles);
		textEdit = (EditText) findViewById(R.id.text_edt);
		// The static fields hold the previous choices, so this restores them or, on first launch,
		// seeds them with the defaults.
		if (typeface == null) {
			textEdit.setTypeface(Typeface.DEFAULT);
			typeface = Typeface.DEFAULT;
		} else {
			textEdit.setTypeface(typeface);
		}
		if (textColor == 0) {
			textEdit.setTextColor(Color.WHITE);
			textColor = Color.WHITE;
		} else {
			textEdit.setTextColor(textColor);
		}
		if (textSize == 0) {
			// setTextSize(float) is in scaled pixels, so 100 is a large default compared with the
			// gallery's range of 22 to 98.
			textEdit.setTextSize(100);
			textSize = 100;
		} else {
			textEdit.setTextSize(textSize);
		}
		styleLayout = (LinearLayout) findViewById(R.id.fint_style_lay);
		sizeLayout = (LinearLayout) findViewById(R.id.font_size_lay);
		// Hidden at start so the style panel shows first.
		sizeLayout.setVisibility(View.GONE);
		styleButton = (Button) findViewById(R.id.font_style_but);
		styleButton.setOnClickListener(this);
		colorButton = (Button) findViewById(R.id.font_color_but);
		colorButton.setOnClickListener(this);
		sizeButton = (Button) findViewById(R.id.font_size_but);
		sizeButton.setOnClickListener(this);
		doneButton = (Button) findViewById(R.id.text_done_but);
		doneButton.setOnClickListener(this);
		styleGallery = (Gallery) findViewById(R.id.font_style_ga);
		styleGallery.setAdapter(new StyleAdapter(this));
		styleGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reloads the font from the assets folder on every click; the file name depends
				// only on the position.
				if(position==0){
					typeface=(Typeface.createFromAsset(getAssets(),"Creator_Campotype_smcp.otf"));		
				} else if(position==1){
					typeface=(Typeface.createFromAsset(getAssets(),"Gangnam.ttf"));
				}else if(position==2){
					typeface=(Typeface.createFromAsset(getAssets(),"GREEB___.ttf"));					
				}
				else if(position==3){
					typeface=(Typeface.createFromAsset(getAssets(),"Calcula.ttf"));
				}else if(position==4){				
					typeface=(Typeface.createFromAsset(getAssets(),"Little Snorlax.ttf"));				
				}else if(position==5){
					typeface=(Typeface.createFromAsset(getAssets(),"Miss Smarty Pants Skinny.ttf"));		
				}else if(position==6){
					typeface=(Typeface.createFromAsset(getAssets(),"Miss Smarty Pants.ttf"));		
				}else if(position==7){
					typeface=(Typeface.createFromAsset(getAssets(),"POSTOFFICE.ttf"));	
				}else if(position==8){
					typeface=(Typeface.createFromAsset(getAssets(),"riesling.ttf"));					
				}else if(position==9){
					typeface=(Typeface.createFromAsset(getAssets(),"beacon.ttf"));
				}
				else{
					// A position past 9 reapplies the current typeface unchanged.
					getTextEdit().setTypeface(typeface);
					return;
				}
				getTextEdit().setTypeface(typeface);
			}
		});

		sizeGallery = (Gallery) findViewById(R.id.font_size_ga);
		sizeGallery.setAdapter(new SizeAdapter(this));
		sizeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each branch gives 22 + 4*position; the branches must stay in step with
				// sizeImages.
				float textS = 0;
				if (position == 0) {
					textS = 22;
				} else if (position == 1) {
					textS = 26;
				} else if (position == 2) {
					textS = 30;
				} else if (position == 3) {
					textS = 34;
				} else if (position == 4) {
					textS = 38;
				} else if (position == 5) {
					textS = 42;
				} else if (position == 6) {
					textS = 46;
				} else if (position == 7) {
					textS = 50;
				} else if (position ==8) {
					textS = 54;
				} else if (position == 9) {
					textS = 58;
				} else if (position == 10) {
					textS = 62;
				} else if (position == 11) {
					textS = 66;
				} else if (position == 12) {
					textS = 70;
				} else if (position == 13) {
					textS = 74;
				} else if (position == 14) {
					textS = 78;
				} else if (position == 15) {
					textS = 82;
				} else if (position == 16) {
					textS = 86;
				} else if (position == 17) {
					textS = 90;
				} else if (position == 18) {
					textS = 94;
				} else if (position == 19) {
					textS = 98;
				} else {
					// An unknown position leaves both the stored size and the field unchanged.
					return;
				}
				// The static field is set first, so the chosen size still applies on the next
				// launch.
				TextActivity.textSize = textS;
				TextActivity.this.getTextEdit().setTextSize(textS);
			}
		});
	}
}
