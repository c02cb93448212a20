/*
 * Text-entry screen where the user types a message and chooses its font, size and colour. The
 * results go into static fields that outlive this activity. onCreate puts the last saved style
 * back on the EditText, or sets defaults on first use. The style and size buttons show one of two
 * Gallery strips of thumbnails, and tapping a thumbnail turns its position into a font asset or a
 * text size. The done button stores the text and finishes with RESULT_OK only when the text is not
 * blank.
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
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pippostercollage.android.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TextActivity1 extends Activity implements View.OnClickListener{


	/**
	 * Static fields, so the message and style carry over to later instances of this screen.
	 */
	public static String text;
	public EditText textInput;
	public static Typeface fontTypeface;
	public static float fontSize;
	/**
	 * Zero means unset, and onCreate then substitutes white. A picked colour whose int value is 0
	 * is also replaced by white on the next open.
	 */
	public static int fontColor;

	public LinearLayout fontStyleLayout;
	public LinearLayout fontSizeLayout;
	public ImageView fontStyleButton;
	public ImageView fontColorButton;
	public ImageView fontSizeButton;
	public ImageView doneButton;
	public Gallery fontStyleGallery;
	public Gallery fontSizeGallery;

	/**
	 * Order must match the font files the style listener loads for positions 0 to 8.
	 */
	public Integer[] fontStyleThumbnails = { R.drawable.font1_creator,  
			R.drawable.font2_gangnam, R.drawable.font3_greet, R.drawable.calcula, R.drawable.font5_little, R.drawable.font6_miss,
			R.drawable.font7_miss, R.drawable.font9_riesling,R.drawable.beacon };

	/**
	 * Twenty thumbnails. The size listener maps positions 0 to 19 to sizes 22 to 98.
	 */
	public Integer[] fontSizeThumbnails = { R.drawable.text_22, 
			R.drawable.text_26,
			R.drawable.text_30, R.drawable.text_34, R.drawable.text_38, R.drawable.text_42,
			R.drawable.text_46, R.drawable.text_50,R.drawable.text_54,R.drawable.text_58,R.drawable.text_62,R.drawable.text_66,R.drawable.text_70,R.drawable.text_74,R.drawable.text_78,R.drawable.text_82,R.drawable.text_86,R.drawable.text_90,R.drawable.text_94,R.drawable.text_98};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textsyles1);


		textInput = (EditText) findViewById(R.id.text_edt);
		// On first use the default typeface is applied and saved, so later code always finds a
		// non-null fontTypeface.
		if(fontTypeface==null){
			textInput.setTypeface(Typeface.DEFAULT);
			fontTypeface= Typeface.DEFAULT;
		}
		else
		{
			textInput.setTypeface(fontTypeface);
		}
		if(fontColor==0){
			textInput.setTextColor(Color.WHITE);
			fontColor=Color.WHITE;
		}
		else
		{
			textInput.setTextColor(fontColor);
		}
		// An unset size becomes 100. That is larger than any gallery choice, whose largest is 98.
		if(fontSize==0){
			textInput.setTextSize(100);
			fontSize=100;
		}
		else
		{
			textInput.setTextSize(fontSize);
		}
		
		fontStyleLayout = (LinearLayout) findViewById(R.id.fint_style_lay);
		fontSizeLayout = (LinearLayout) findViewById(R.id.font_size_lay);
		// Only the style strip shows at start. onClick switches which of the two strips is
		// visible.
		fontSizeLayout.setVisibility(View.GONE);

		fontStyleButton = (ImageView) findViewById(R.id.font_style_but);
		fontStyleButton.setOnClickListener(this);

		fontColorButton = (ImageView) findViewById(R.id.font_color_but);
		fontColorButton.setOnClickListener(this);

		fontSizeButton = (ImageView) findViewById(R.id.font_size_but);
		fontSizeButton.setOnClickListener(this);

		doneButton = (ImageView) findViewById(R.id.text_done_but);
		doneButton.setOnClickListener(this);

		fontStyleGallery = (Gallery) findViewById(R.id.font_style_ga);
		fontStyleGallery.setAdapter(new FontStyleAdapter(this));
		fontStyleGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// A tap loads the chosen font file from assets again every time, then stores it in
				// the static field and applies it. Any position outside 0 to 8 just reapplies the
				// current typeface.
				if (position == 0) {

					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"Creator_Campotype_smcp.otf");
					textInput.setTypeface(fontTypeface);
				} else if (position == 1) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"Gangnam.ttf");
					textInput.setTypeface(fontTypeface);
				}else if (position == 2) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"GREEB___.ttf");
					textInput.setTypeface(fontTypeface);
				}else if (position == 3) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"Calcula.ttf");
					textInput.setTypeface(fontTypeface);
				}else if (position == 4) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"Little Snorlax.ttf");
					textInput.setTypeface(fontTypeface);
				}else if (position == 5) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"Miss Smarty Pants Skinny.ttf");
					textInput.setTypeface(fontTypeface);
				}else if (position == 6) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"Miss Smarty Pants.ttf");
					textInput.setTypeface(fontTypeface);
				}else if (position == 7) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"riesling.ttf");
					textInput.setTypeface(fontTypeface);
				}else if (position == 8) {
					fontTypeface = Typeface.createFromAsset(
							getAssets(),
							"beacon.ttf");
					textInput.setTypeface(fontTypeface);
				}else {
					textInput.setTypeface(fontTypeface);
                     
				}
			}
		});

		fontSizeGallery = (Gallery) findViewById(R.id.font_size_ga);
		fontSizeGallery.setAdapter(new FontSizeAdapter(this));
		fontSizeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The ladder works out to size = 22 + 4 × position. For example, position 5 gives
				// 42. Any other position returns without changing the size.
				float size;
				if (position == 0) {
					size = 22;
				} else if (position == 1) {
					size = 26;
				}else if (position == 2) {
					size = 30;
				}else if (position == 3) {
					size = 34;
				}
				else if (position == 4) {
					size = 38;
				}
				else if (position == 5) {
					size = 42;
				}
				else if (position == 6) {
					size = 46;
				}
				else if (position == 7) {
					size = 50;
				}
				else if (position == 8) {
					size = 54;
				}
				else if (position == 9) {
					size = 58;
				}
				else if (position == 10) {
					size = 62;
				}
				else if (position == 11) {
					size = 66;
				}
				else if (position == 12) {
					size = 70;
				}
				else if (position == 13) {
					size = 74;
				}
				else if (position == 14) {
					size = 78;
				}
				else if (position == 15) {
					size = 82;
				}
				else if (position == 16) {
					size = 86;
				}
				else if (position == 17) {
					size = 90;
				}
				else if (position == 18) {
					size = 94;
				}

				else if (position == 19) {
					size = 98;
				}
				else {
					return;
				}
				// The single-argument setTextSize takes scaled pixels, and fontSize keeps that
				// same value for the next open.
				textInput.setTextSize(size);
				fontSize=size;
			}
		});


	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.font_style_but:
			fontStyleLayout.setVisibility(View.VISIBLE);
			fontSizeLayout.setVisibility(View.GONE);
			break;

		case R.id.font_color_but:
			showColorPicker();
			break;

		case R.id.font_size_but:
			fontSizeLayout.setVisibility(View.VISIBLE);
			fontStyleLayout.setVisibility(View.GONE);
			break;

		case R.id.text_done_but:
			
			// text is stored before the blank check, so a blank entry still overwrites the static
			// field but does not finish the screen.
			text = textInput.getText().toString();

			if (text.trim().length() == 0){
				Toast.makeText(getApplicationContext(), "Please Enter Some Message", Toast.LENGTH_SHORT).show();
			} else {
				
				// The result Intent carries no extras; the chosen text and style are only in the
				// static fields.
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		}
	}

	public void showColorPicker() {
		// The dialog always starts at green, not at the current fontColor. Cancel leaves the
		// colour unchanged.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			public void onCancel(AmbilWarnaDialog dialog) {
				// cancel was selected by the user
			}

			public void onOk(AmbilWarnaDialog dialog, int color) {
				// OK saves the colour to the static field and recolours the input at once.
				fontColor=color;
				// color is the color selected by the user.
				textInput.setTextColor(color);

			}

		});

		dialog.show();
	}
	/**
	 * Supplies the size strip. Each getView call builds a fresh ImageView and does not reuse
	 * convertView.
	 */
	public class FontSizeAdapter extends BaseAdapter {
		public int backgroundRes;
		public Context context;

		public FontSizeAdapter(TextActivity1 c) {
			context = c;
		}

		@Override
		public int getCount() {
			return fontSizeThumbnails.length;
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
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(fontSizeThumbnails[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// backgroundRes is never set here, so 0 is passed, and that clears the background.
			imageView.setBackgroundResource(backgroundRes);
			return imageView;
		}
	}

	/**
	 * Same shape as FontSizeAdapter, but over fontStyleThumbnails for the style strip.
	 */
	public class FontStyleAdapter extends BaseAdapter {
		public int backgroundRes;
		public Context context;

		public FontStyleAdapter(TextActivity1 c) {
			context = c;
		}

		@Override
		public int getCount() {
			return fontStyleThumbnails.length;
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
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(fontStyleThumbnails[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(backgroundRes);
			return imageView;
		}
	}


}
