/*
 * Shows a picker of 20 texture buttons over a drawing area. It animates them from a stacked pile
 * into a staircase grid and back, then reports the chosen texture as a bitmap and a repeating
 * BitmapShader through TextureListener. TextureViewInit must run first to look up the views and
 * attach click handlers. TextureAnimation then stacks the items and starts a zero-length slide
 * whose end triggers ExpandTextureAnimation. A texture click runs CollapseTextureAnimation, and
 * onAnimationEnd drives the later phases using iValueOfAnimation and two end flags.
 */
package com.evtalor.autograph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtalor.autograph.utills.CommonMethods;

import java.util.ArrayList;

/**
 * Acts both as the animation listener for the last item's animations and as the click listener for
 * all 20 texture buttons and 14 lock icons, so every callback shares the fields below.
 */
public class Autograph_TextureView implements android.view.animation.Animation.AnimationListener, View.OnClickListener
{
	/**
	 * Root view holding the buttons; TextureAnimation makes it visible and the end of the
	 * slide-out phase hides it.
	 */
	View texture_View;
	/**
	 * Only its width is read, to place the stacked pile three fifths across in portrait or three
	 * sevenths across in landscape.
	 */
	RelativeLayout main_DrawingLayout;
	
	RelativeLayout rlbutton1,rlbutton2,rlbutton3,rlbutton4,rlbutton5,rlbutton6,rlbutton7,rlbutton8,rlbutton9,rlbutton10,rlbutton11,rlbutton12,rlbutton13,rlbutton14,rlbutton15,rlbutton16,rlbutton17,rlbutton18,rlbutton19,rlbutton20;
	Button texture1,texture2,texture3,texture4,texture5,texture6,texture7,texture8,texture9,texture10,texture11,texture12,texture13,texture14,texture15,texture16,texture17,texture18,texture19,texture20;
	/**
	 * Lock icons exist only for items 7 to 20; CheckFlavour shows or hides them together.
	 */
	Button button7LockIcon,button8LockIcon,button9LockIcon,button10LockIcon,button11LockIcon,button12LockIcon,button13LockIcon,button14LockIcon,button15LockIcon,button16LockIcon,button17LockIcon,button18LockIcon,button19LockIcon,button20LockIcon;
	
	RelativeLayout rlTextureView;
	Animation animTextureMoveUp, animTextureMoveDown;
	Context context;
	/**
	 * Item containers in button order 1 to 20; this order fixes each item's row and column in the
	 * grid, and index 19 is treated as the last item.
	 */
	ArrayList<RelativeLayout> arrList = new ArrayList<RelativeLayout>();
	/**
	 * Set by onClick just before collapsing so that CollapseTextureAnimation applies a texture;
	 * applyTexture and lock clicks clear it.
	 */
	boolean bIsTextureItemSelected = false;
	
	TranslateAnimation objAnimationCollapseForTexture;
	TranslateAnimation objAnimationExpandForTexture;
	/**
	 * Both flags absorb one extra onAnimationEnd call: the call that starts a phase falls through
	 * into that phase's branch, so only the second end of the phase does the real work.
	 */
	boolean bIsAnimationEndedForLastItem = false;
	boolean bIsAnimationEndedForLastItemDuringCollapse = false;
	
	/**
	 * Texture ids 1 to 20, in the same order as button1 to button20; onClick maps a button to an
	 * id and applyTexture maps the id to a drawable.
	 */
	int texturePink = 1,textureShadedPink = 2,textureDottedPink = 3,textureGreen = 4,textureYellow = 5,textureShadedYellow = 6,textureWater = 7,texturePurple = 8;
	int textureBlacknWhite = 9,textureLightPink = 10,textureDottedBrown = 11,textureWood = 12,textureRedBricks = 13,texturestones = 14,textureGrey = 15,texturelightBrown = 16;
	int textureSkiny = 17,textureBrownGrey = 18,textureBlackDoted = 19,textureRootPink = 20;
	
	/**
	 * A zero duration makes the initial slide end at once, so the expand phase starts right after
	 * TextureAnimation.
	 */
	int AnimationDuration = 300,translateAnimationDuration = 0;
	int collapseAnimationDuration = 300;
	/**
	 * Pixel offsets for the initial slide: items start 20 px below and move to their place;
	 * from_XDelta is also the start x of each expand translation.
	 */
	float from_XDelta = 0,to_XDelta = 0,from_YDelta = 20,to_YDelta = 0;
	boolean isPortrait;
	// Animation phase: animationStart = initial slide, 10 = expand, 11 = collapse, 12 = slide out
	int iValueOfAnimation = 0,animationStart = 3;
	
	private TextureListener mListener;
	/**
	 * Rebuilt on each texture choice and handed to the listener together with its bitmap.
	 */
	private BitmapShader fillBMPshader ;
	
	/**
	 * Only stores the context, which is used for resources and the lite check; views are bound
	 * later in TextureViewInit.
	 */
	public Autograph_TextureView(Context c)
	{
		this.context = c;
	}
	
	/**
	 * Must run before TextureAnimation, CheckFlavour or any click, since it fills every view field
	 * those use.
	 */
	public void TextureViewInit(View texture_View, RelativeLayout main_DrawingLayout)
	{
		this.texture_View = texture_View;
		this.main_DrawingLayout = main_DrawingLayout;
		
		initiallize();
		ClickListners();
	}
	
	public void initiallize()
	{
		animTextureMoveUp = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.move_up_background_image_selection);
		animTextureMoveDown = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.move_down_background_image_selection);
		
		animTextureMoveUp.setAnimationListener(this);
		animTextureMoveDown.setAnimationListener(this);
		
		texture1 = texture_View.findViewById(R.id.button1);
		texture2 = texture_View.findViewById(R.id.button2);
		texture3 = texture_View.findViewById(R.id.button3);
		texture4 = texture_View.findViewById(R.id.button4);
		texture5 = texture_View.findViewById(R.id.button5);
		texture6 = texture_View.findViewById(R.id.button6);
		texture7 = texture_View.findViewById(R.id.button7);
		texture8 = texture_View.findViewById(R.id.button8);
		texture9 = texture_View.findViewById(R.id.button9);
		texture10 = texture_View.findViewById(R.id.button10);
		texture11 = texture_View.findViewById(R.id.button11);
		texture12 = texture_View.findViewById(R.id.button12);
		texture13 = texture_View.findViewById(R.id.button13);
		texture14 = texture_View.findViewById(R.id.button14);
		texture15 = texture_View.findViewById(R.id.button15);
		texture16 = texture_View.findViewById(R.id.button16);
		texture17 = texture_View.findViewById(R.id.button17);
		texture18 = texture_View.findViewById(R.id.button18);
		texture19 = texture_View.findViewById(R.id.button19);
		texture20 = texture_View.findViewById(R.id.button20);
		
		button7LockIcon = texture_View.findViewById(R.id.button7LockIcon);
		button8LockIcon = texture_View.findViewById(R.id.button8LockIcon);
		button9LockIcon = texture_View.findViewById(R.id.button9LockIcon);
		button10LockIcon = texture_View.findViewById(R.id.button10LockIcon);
		button11LockIcon = texture_View.findViewById(R.id.button11LockIcon);
		button12LockIcon = texture_View.findViewById(R.id.button12LockIcon);
		button13LockIcon = texture_View.findViewById(R.id.button13LockIcon);
		button14LockIcon = texture_View.findViewById(R.id.button14LockIcon);
		button15LockIcon = texture_View.findViewById(R.id.button15LockIcon);
		button16LockIcon = texture_View.findViewById(R.id.button16LockIcon);
		button17LockIcon = texture_View.findViewById(R.id.button17LockIcon);
		button18LockIcon = texture_View.findViewById(R.id.button18LockIcon);
		button19LockIcon = texture_View.findViewById(R.id.button19LockIcon);
		button20LockIcon = texture_View.findViewById(R.id.button20LockIcon);
		
		rlbutton1 = texture_View.findViewById(R.id.rlbutton1);
		rlbutton2 = texture_View.findViewById(R.id.rlbutton2);
		rlbutton3 = texture_View.findViewById(R.id.rlbutton3);
		rlbutton4 = texture_View.findViewById(R.id.rlbutton4);
		rlbutton5 = texture_View.findViewById(R.id.rlbutton5);
		rlbutton6 = texture_View.findViewById(R.id.rlbutton6);
		rlbutton7 = texture_View.findViewById(R.id.rlbutton7);
		rlbutton8 = texture_View.findViewById(R.id.rlbutton8);
		rlbutton9 = texture_View.findViewById(R.id.rlbutton9);
		rlbutton10 = texture_View.findViewById(R.id.rlbutton10);
		rlbutton11 = texture_View.findViewById(R.id.rlbutton11);
		rlbutton12 = texture_View.findViewById(R.id.rlbutton12);
		rlbutton13 = texture_View.findViewById(R.id.rlbutton13);
		rlbutton14 = texture_View.findViewById(R.id.rlbutton14);
		rlbutton15 = texture_View.findViewById(R.id.rlbutton15);
		rlbutton16 = texture_View.findViewById(R.id.rlbutton16);
		rlbutton17 = texture_View.findViewById(R.id.rlbutton17);
		rlbutton18 = texture_View.findViewById(R.id.rlbutton18);
		rlbutton19 = texture_View.findViewById(R.id.rlbutton19);
		rlbutton20 = texture_View.findViewById(R.id.rlbutton20);

		rlTextureView = texture_View.findViewById(R.id.rlTextureView);
	}

	/**
	 * Rebuilds arrList from scratch, so calling it again does not add duplicate items.
	 */
	public void TextureAnimation(boolean isPortrait)
	{
		this.isPortrait = isPortrait;
		arrList.clear();
		
		arrList.add(rlbutton1);
		arrList.add(rlbutton2);
		arrList.add(rlbutton3);
		arrList.add(rlbutton4);
		arrList.add(rlbutton5);
		arrList.add(rlbutton6);
		arrList.add(rlbutton7);
		arrList.add(rlbutton8);
		arrList.add(rlbutton9);
		arrList.add(rlbutton10);
		arrList.add(rlbutton11);
		arrList.add(rlbutton12);
		arrList.add(rlbutton13);
		arrList.add(rlbutton14);
		arrList.add(rlbutton15);
		arrList.add(rlbutton16);
		arrList.add(rlbutton17);
		arrList.add(rlbutton18);
		arrList.add(rlbutton19);
		arrList.add(rlbutton20);
		
		// One animation object is shared by all 20 items; its listener is attached once, on item
		// 19.
		TranslateAnimation animate = new TranslateAnimation(from_XDelta, to_XDelta, from_YDelta, to_YDelta);   
		animate.setDuration(translateAnimationDuration);
		
		// Pile position: a width of 1000 in portrait gives 1000/5*3 = 600 px; a width of 1400 in
		// landscape gives 1400/7*3 = 600 px, with integer division truncating first.
		int screenDivision = 5;
		if(!this.isPortrait)
		{
			screenDivision = 7;
		}
		for(int i=0; i<arrList.size(); i++)
		{
			RelativeLayout.LayoutParams layoutParamsOfView = (RelativeLayout.LayoutParams)arrList.get(i).getLayoutParams();
			// Bottom alignment makes bottomMargin the vertical lift that the grid phases later set
			// per row.
			layoutParamsOfView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParamsOfView.leftMargin = main_DrawingLayout.getWidth()/screenDivision * 3;
			
			arrList.get(i).startAnimation(animate);	
			// Only the last item's animation gets the listener and moves the phase to
			// animationStart, so its end starts the expand.
			if(i == 19)
			{
				arrList.get(i).getAnimation().setAnimationListener(this);
				iValueOfAnimation = animationStart;
			}
		}
		texture_View.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fans the items into rows of decreasing length. In portrait, rows hold 6, 5,
	 * 4, 3, 2, which fills all 20 items over 5 rows. In landscape, rows hold 7, 6, 5, 4 (22
	 * slots), so the early return stops after item 19. The translation only moves the drawing. The
	 * real margins are set in onAnimationEnd once this finishes.
	 */
	private void ExpandTextureAnimation() 
	{
		int no_OfIconsRemainChanged =0,no_OfIcons =0;
		
		if(!this.isPortrait)
		{
			no_OfIcons = 7;
			no_OfIconsRemainChanged = 4;
		}
		else
		{
			no_OfIcons = 6;
			no_OfIconsRemainChanged = 5;
		}
		
		// Row i lifts its items by i*height + i*6 + 6: with 80 px items, row 0 rises 6 px, row 1
		// rises 92 px and row 2 rises 178 px. The height is read from item i's layout params.
		int lastViewIndex = arrList.size()-1;
		int arrayIndex = 0;

		int widthOfFavIcon,iTranslateX,heightOfFavIcon;
 		for(int i=0; i<no_OfIconsRemainChanged; i++)
		{
			RelativeLayout.LayoutParams fvRelativeParamsForHeight = (RelativeLayout.LayoutParams)arrList.get(i).getLayoutParams();
			heightOfFavIcon = fvRelativeParamsForHeight.height;
			heightOfFavIcon = i *heightOfFavIcon + (i*6) +6;
			
			for (int j = 0; j< no_OfIcons; j++)
			{
				if(arrayIndex > (lastViewIndex))
					return;
				
				RelativeLayout.LayoutParams fvRelativeParamsForWidth = (RelativeLayout.LayoutParams)arrList.get(arrayIndex).getLayoutParams();
				
				widthOfFavIcon = fvRelativeParamsForWidth.width;
				// Column j target x is j*width + j*6 + 6, minus the pile margin: with 80 px items
				// and a 600 px margin, j = 2 gives 160 + 12 - 600 + 6 = -422, so the item moves
				// left.
				iTranslateX = (j * widthOfFavIcon) +(j * 6);
				iTranslateX = (iTranslateX -fvRelativeParamsForWidth.leftMargin) +6;

				// Each item gets its own animation because each one has a different target.
				objAnimationExpandForTexture = new TranslateAnimation(from_XDelta, iTranslateX, 0 ,-heightOfFavIcon);					
				objAnimationExpandForTexture.setFillEnabled(true);
				
				objAnimationExpandForTexture.setDuration(AnimationDuration);
				
				arrList.get(arrayIndex).startAnimation(objAnimationExpandForTexture);
				
				// Index 19 is reached in both orientations (landscape reaches it at row 3, column
				// 1), so the phase moves to 10 here.
				if(arrayIndex == (lastViewIndex))
				{
					arrList.get(arrayIndex).getAnimation().setAnimationListener(this);
					
					iValueOfAnimation = 10;
					// Reset so that the current onAnimationEnd call, which falls through into the
					// phase 10 branch, only sets it to true.
					bIsAnimationEndedForLastItem = false;
				}
				arrayIndex++;
			}
			// Each row holds one item fewer than the row below it, which gives the staircase.
			no_OfIcons--;
		}
	}
	
	/**
	 * Public entry for the collapse. onClick calls it after setting bIsTextureItemSelected, and in
	 * that case the texture reaches the listener before any movement starts.
	 */
	public void CollapseTextureAnimation(int selectedTextureItem)
	{
		int no_OfIconsRemainChanged =0,no_OfIcons =0;
		
		if(!this.isPortrait)
		{
			no_OfIcons = 7;
			no_OfIconsRemainChanged = 4;
		}
		else
		{
			no_OfIcons = 6;
			no_OfIconsRemainChanged = 5;
		}
		if(bIsTextureItemSelected)
		{
			applyTexture(selectedTextureItem);
		}
		
		int lastViewIndex = arrList.size()-1;
		int arrayIndex = 0;
		int stackedLeftMargin,iTranslateX,heightOfFavIcon;
		
		for(int i=0; i<no_OfIconsRemainChanged; i++)
		{
			RelativeLayout.LayoutParams fvRelativeParamsForHeight = (RelativeLayout.LayoutParams)arrList.get(i).getLayoutParams();
			heightOfFavIcon = fvRelativeParamsForHeight.height;
			heightOfFavIcon = i *heightOfFavIcon + (i*6) +6;
			
			for (int j=0; j< no_OfIcons ; j++) 
			{
				if(arrayIndex >(lastViewIndex))
					return;  
				RelativeLayout.LayoutParams fvRelativeParamsForWidth = (RelativeLayout.LayoutParams)arrList.get(arrayIndex).getLayoutParams();
				
				int screenDivision = 5;
				if(!this.isPortrait)
				{
					screenDivision = 7;
				}
				// The stacked leftMargin, computed the same way as in TextureAnimation. The
				// difference from the current grid margin gives the x distance back to the stack.
				stackedLeftMargin = main_DrawingLayout.getWidth()/screenDivision * 3;
				
				// Example: a grid item at leftMargin 178 with the pile at 600 moves 422 px right.
				iTranslateX = stackedLeftMargin - fvRelativeParamsForWidth.leftMargin;

				// Moves down by the row's lift from the grid margins set at the end of the expand,
				// so the item ends on the pile; fill-after holds it there until phase 11 moves its
				// real margins.
				objAnimationCollapseForTexture = new TranslateAnimation(0, iTranslateX,0 ,heightOfFavIcon);					
				objAnimationCollapseForTexture.setFillAfter(true);
				
				objAnimationCollapseForTexture.setDuration(collapseAnimationDuration);
				
				arrList.get(arrayIndex).startAnimation(objAnimationCollapseForTexture);
				// Moves the phase to 11, so the end of item 19's collapse resets the margins and
				// starts the slide-out.
				if(arrayIndex == (lastViewIndex))
				{
					arrList.get(arrayIndex).getAnimation().setAnimationListener(this);
					iValueOfAnimation = 11;
				}
				arrayIndex++;
			}
			no_OfIcons--;
		}
	}
	
	private void applyTexture(int selectedTextureItem)
	{
		Bitmap bmp = null;
		
		// Ids are distinct, so at most one of these tests matches; an id outside 1 to 20 leaves
		// bmp null.
		if(selectedTextureItem == texturePink)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturepink);
		if(selectedTextureItem == textureShadedPink)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.textureshadedpink);
		if(selectedTextureItem == textureDottedPink)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturedotedpink);
		if(selectedTextureItem == textureGreen)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturegreen);
		if(selectedTextureItem == textureYellow)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.textureyellow);
		if(selectedTextureItem == textureShadedYellow)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.textureshadedyellow);
		if(selectedTextureItem == textureWater)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturewater);
		if(selectedTextureItem == texturePurple)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturepurple);
		
		if(selectedTextureItem == textureBlacknWhite)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.textureblacknwhite);
		if(selectedTextureItem == textureLightPink)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturelightpink);
		if(selectedTextureItem == textureDottedBrown)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturedotedbrown);
		if(selectedTextureItem == textureWood)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturewood);
		if(selectedTextureItem == textureRedBricks)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.textureredbricks);
		if(selectedTextureItem == texturestones)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturestones);
		
		if(selectedTextureItem == textureGrey)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturegrey);
		if(selectedTextureItem == texturelightBrown)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturelightbrown);
		if(selectedTextureItem == textureSkiny)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.textureskiny);
		if(selectedTextureItem == textureBrownGrey)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturebrowngrey);
		if(selectedTextureItem == textureBlackDoted)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.textureblackdoted);
		if(selectedTextureItem == textureRootPink)
			bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.texturerootpink);
		
		// REPEAT in both axes tiles the bitmap across whatever area the listener fills with this
		// shader.
		fillBMPshader = new BitmapShader(bmp, Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		// setListener must have been called before any click, because mListener is used here
		// without a check.
		mListener.onTextureSelected(bmp, fillBMPshader);
		
		// Cleared so that a later collapse without a new texture click does not apply the texture
		// again.
		bIsTextureItemSelected = false;
	}
	
	/**
	 * Divides the width as the stacking and collapse steps do: 5 ways, or 7 in landscape.
	 */
	public void resetTextureLayout() 
	{
		int screenDivision = isPortrait ? 5 : 7;
		for(int i=0; i<arrList.size(); i++)
		{
			RelativeLayout view = arrList.get(i);
			RelativeLayout.LayoutParams layoutParamsOfView = (RelativeLayout.LayoutParams)view.getLayoutParams();
			layoutParamsOfView.leftMargin = (main_DrawingLayout.getWidth()/screenDivision) * 3;
			// Puts every item back on the pile with real margins, as phase 11 does, but starts no
			// animation and leaves iValueOfAnimation unchanged.
			layoutParamsOfView.bottomMargin =  0;
			view.setLayoutParams(layoutParamsOfView);
			view.requestLayout();
		}
	}
	
	/**
	 * The lock icons share this listener; onClick tells them apart from the texture buttons by id.
	 */
	public void ClickListners()
	{
		texture1.setOnClickListener(this);
		texture2.setOnClickListener(this);
		texture3.setOnClickListener(this);
		texture4.setOnClickListener(this);
		texture5.setOnClickListener(this);
		texture6.setOnClickListener(this);
		texture7.setOnClickListener(this);
		texture8.setOnClickListener(this);
		texture9.setOnClickListener(this);
		texture10.setOnClickListener(this);
		texture11.setOnClickListener(this);
		texture12.setOnClickListener(this);
		texture13.setOnClickListener(this);
		texture14.setOnClickListener(this);
		texture15.setOnClickListener(this);
		texture16.setOnClickListener(this);
		texture17.setOnClickListener(this);
		texture18.setOnClickListener(this);
		texture19.setOnClickListener(this);
		texture20.setOnClickListener(this);
		
		button7LockIcon.setOnClickListener(this);
		button8LockIcon.setOnClickListener(this);
		button9LockIcon.setOnClickListener(this);
		button10LockIcon.setOnClickListener(this);
		button11LockIcon.setOnClickListener(this);
		button12LockIcon.setOnClickListener(this);
		button13LockIcon.setOnClickListener(this);
		button14LockIcon.setOnClickListener(this);
		button15LockIcon.setOnClickListener(this);
		button16LockIcon.setOnClickListener(this);
		button17LockIcon.setOnClickListener(this);
		button18LockIcon.setOnClickListener(this);
		button19LockIcon.setOnClickListener(this);
		button20LockIcon.setOnClickListener(this);
	}
	
	public void CheckFlavour() 
	{
		// Items 7 to 20 get their lock icon shown when CommonMethods.isAutographLite reports true
		// for this context, and hidden with GONE otherwise; items 1 to 6 have no lock icon.
		if(CommonMethods.isAutographLite(context)==true)
		{
			button7LockIcon.setVisibility(View.VISIBLE);
			button8LockIcon.setVisibility(View.VISIBLE);
			button9LockIcon.setVisibility(View.VISIBLE);
			button10LockIcon.setVisibility(View.VISIBLE);
			button11LockIcon.setVisibility(View.VISIBLE);
			button12LockIcon.setVisibility(View.VISIBLE);
			button13LockIcon.setVisibility(View.VISIBLE);
			button14LockIcon.setVisibility(View.VISIBLE);
			button15LockIcon.setVisibility(View.VISIBLE);
			button16LockIcon.setVisibility(View.VISIBLE);
			button17LockIcon.setVisibility(View.VISIBLE);
			button18LockIcon.setVisibility(View.VISIBLE);
			button19LockIcon.setVisibility(View.VISIBLE);
			button20LockIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			button7LockIcon.setVisibility(View.GONE);
			button8LockIcon.setVisibility(View.GONE);
			button9LockIcon.setVisibility(View.GONE);
			button10LockIcon.setVisibility(View.GONE);
			button11LockIcon.setVisibility(View.GONE);
			button12LockIcon.setVisibility(View.GONE);
			button13LockIcon.setVisibility(View.GONE);
			button14LockIcon.setVisibility(View.GONE);
			button15LockIcon.setVisibility(View.GONE);
			button16LockIcon.setVisibility(View.GONE);
			button17LockIcon.setVisibility(View.GONE);
			button18LockIcon.setVisibility(View.GONE);
			button19LockIcon.setVisibility(View.GONE);
			button20LockIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Starts at texturePink, so a view whose id matches no branch selects texture 1 and still
		// collapses the picker.
		int selectedTextureItem = texturePink;
		if (v.getId() == R.id.button1) 
		{
			selectedTextureItem = texturePink;
		}else if (v.getId() == R.id.button2) 
		{
			selectedTextureItem = textureShadedPink;
		}else if (v.getId() == R.id.button3) 
		{
			selectedTextureItem = textureDottedPink;
		}else if (v.getId() == R.id.button4) 
		{
			selectedTextureItem = textureGreen;
		}else if (v.getId() == R.id.button5) 
		{
			selectedTextureItem = textureYellow;
		}else if (v.getId() == R.id.button6) 
		{
			selectedTextureItem = textureShadedYellow;
		}else if (v.getId() == R.id.button7) 
		{
			selectedTextureItem = textureWater;
		}else if (v.getId() == R.id.button8) 
		{
			selectedTextureItem = texturePurple;
		}else if (v.getId() == R.id.button9) 
		{
			selectedTextureItem = textureBlacknWhite;
		}else if (v.getId() == R.id.button10) 
		{
			selectedTextureItem = textureLightPink;
		}else if (v.getId() == R.id.button11) 
		{
			selectedTextureItem = textureDottedBrown;
		}else if (v.getId() == R.id.button12) 
		{
			selectedTextureItem = textureWood;
		}else if (v.getId() == R.id.button13) 
		{
			selectedTextureItem = textureRedBricks;
		}else if (v.getId() == R.id.button14) 
		{
			selectedTextureItem = texturestones;
		}else if (v.getId() == R.id.button15) 
		{
			selectedTextureItem = textureGrey;
		}else if (v.getId() == R.id.button16) 
		{
			selectedTextureItem = texturelightBrown;
		}else if (v.getId() == R.id.button17) 
		{
			selectedTextureItem = textureSkiny;
		}else if (v.getId() == R.id.button18) 
		{
			selectedTextureItem = textureBrownGrey;
		}else if (v.getId() == R.id.button19) 
		{
			selectedTextureItem = textureBlackDoted;
		}else if (v.getId() == R.id.button20) 
		{
			selectedTextureItem = textureRootPink;
		}
		else if (v.getId() == R.id.button7LockIcon || v.getId() == R.id.button8LockIcon || v.getId() == R.id.button9LockIcon|| v.getId() == R.id.button10LockIcon ||
				 v.getId() == R.id.button11LockIcon || v.getId() == R.id.button12LockIcon || v.getId() == R.id.button13LockIcon|| v.getId() == R.id.button14LockIcon ||
				 v.getId() == R.id.button15LockIcon || v.getId() == R.id.button16LockIcon || v.getId() == R.id.button17LockIcon|| v.getId() == R.id.button18LockIcon ||
				 v.getId() == R.id.button19LockIcon || v.getId() == R.id.button20LockIcon)
		{
			// A lock click only notifies the listener and returns, so the grid stays open and no
			// texture is applied.
			mListener.onLockTextureSelected();
			bIsTextureItemSelected = false;
			return;
		}
		
		bIsTextureItemSelected = true;
		CollapseTextureAnimation(selectedTextureItem);
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Phase 3: the initial slide ended, so the grid expansion starts; this sets the phase to
		// 10, and the same call then falls into the next branch.
		if(iValueOfAnimation == animationStart)
		{
			ExpandTextureAnimation();
		}
		
		if(iValueOfAnimation == 10)
		{
			// Trace: the call that started the expand arrives here with the flag false and only
			// sets it. The end of item 19's expand arrives with the flag true and turns the
			// translations into real margins.
			if(bIsAnimationEndedForLastItem)
			{
				int noOfIconsRemainChanged = 0,noOfIcons =0;
				if(!this.isPortrait)
				{
					noOfIcons = 7;
					noOfIconsRemainChanged = 4;
				}
				else
				{
					noOfIcons = 6;
					noOfIconsRemainChanged = 5;
				}
				
				// Only item 1's animation is cleared here before the margins change.
				rlbutton1.clearAnimation();
				int k=0;
				int iBottomMargin, widthOfFavIcon, iLeftMargin;
				for(int i=0; i<noOfIconsRemainChanged; i++)
				{
					RelativeLayout.LayoutParams fvRelativeParamsForHeight = (RelativeLayout.LayoutParams)arrList.get(i).getLayoutParams();
					iBottomMargin = fvRelativeParamsForHeight.height;
					// Uses the same row and column formulas as the expand, so each margin equals
					// the point the item was translated to: row 1, column 2 with 80 px items gives
					// bottom 92 and left 178.
					iBottomMargin = (i * iBottomMargin) +(i*6) +6;
					
					for(int j=0; j< noOfIcons ; j++)
					{
						// In landscape the 22 slots run out after item 19, so this exit also ends
						// the phase.
						if(k > (arrList.size()-1))
						{
							iValueOfAnimation = 0;
							return;
						}
						
						RelativeLayout view = arrList.get(k);
						RelativeLayout.LayoutParams layoutParamsOfView = (RelativeLayout.LayoutParams)view.getLayoutParams();
						
						widthOfFavIcon = layoutParamsOfView.width;
						iLeftMargin = (j*widthOfFavIcon) + (j*6) +6;
						
						layoutParamsOfView.leftMargin = iLeftMargin;
						layoutParamsOfView.bottomMargin = iBottomMargin;
						view.setLayoutParams(layoutParamsOfView);
						view.requestLayout();
						
						k++;
					}
					noOfIcons--;
				}
				// Portrait fills all 5 rows exactly and ends the phase here.
				iValueOfAnimation = 0;
			}
			if(!bIsAnimationEndedForLastItem)
				bIsAnimationEndedForLastItem = true;
		}
		
		if(iValueOfAnimation == 11)
		{
			// Phase 11: the collapse ended, so the pile margins are made real before the
			// slide-out.
			int screenDivision = 5;
			if(!isPortrait)
			{
				screenDivision = 7;
			}
			for(int i=0; i<arrList.size(); i++)
			{
				RelativeLayout view = arrList.get(i);
				RelativeLayout.LayoutParams layoutParamsOfView = (RelativeLayout.LayoutParams)view.getLayoutParams();
				layoutParamsOfView.leftMargin = (main_DrawingLayout.getWidth()/screenDivision) * 3;
				layoutParamsOfView.bottomMargin =  0;
				view.setLayoutParams(layoutParamsOfView);
				view.requestLayout();
			}
			
			// Slides the whole pile 100 px down over 250 ms, using one shared animation with the
			// listener on item 19.
			TranslateAnimation animate = new TranslateAnimation(0.0f, 0.0f, 0.0f, 100f);   
			animate.setDuration(250);
			
			for(int i=0; i<arrList.size(); i++)
			{
				arrList.get(i).startAnimation(animate);
				if(i == 19)
				{
					arrList.get(i).getAnimation().setAnimationListener(this);
					iValueOfAnimation = 12;
					// Set to false so that the fall-through into the phase 12 branch in this same
					// call only sets it, leaving the hide for the slide-out's end.
					bIsAnimationEndedForLastItemDuringCollapse = false;
				}
			}	
		}
		
		if(iValueOfAnimation == 12)
		{
			if(bIsAnimationEndedForLastItemDuringCollapse)
			{
				// Second end: the picker is hidden and both stored animations are reset. Both are
				// non-null on this path because the expand and the collapse ran before it.
				texture_View.setVisibility(View.GONE);
				iValueOfAnimation = 0;
				objAnimationCollapseForTexture.reset();
				objAnimationExpandForTexture.reset();
			}
			if(!bIsAnimationEndedForLastItemDuringCollapse)
				bIsAnimationEndedForLastItemDuringCollapse = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		
	}
	
	public void setListener(TextureListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Callbacks to the owner: onTextureSelected gets the decoded bitmap and its repeating shader,
	 * and onLockTextureSelected fires for any of the 14 lock icons.
	 */
	public interface TextureListener
	{
		void onTextureSelected(Bitmap bitmap, BitmapShader fillBMPshader);
		void onLockTextureSelected();
	}
}
