package com.alvarex.augmentedreality;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a box for each visible store. displayOnScreen computes each store's position as a fraction
 * of the canvas size and multiplies it by that size to get pixels.
 */
public class AugmentedView extends View {

	public final String TAG = "ArDebug";
	
	private final Paint paint;
	private int textColor;
	private int backgroundColor;
	private int distanceColor;
	private boolean verticalDraw, horizontalDraw;
	/*
	 * X and Y represent the POI position on screen as fractions
	 * of the canvas width and height.
	 */
	private float x=0, y=0;
	/*
	 * (drawX, drawY) the actual point to be draw on screen.
	 */
	private float drawX=-1, drawY=-1;
	private ArrayList<StoreData> stores = new ArrayList<StoreData>();
	private ArrayList<StoreDisplay> storesDisplay = new ArrayList<StoreDisplay>();
	private float storeAltitude = 171;
	/*
	 * height between the device and the POI (Merchant)
	 */
	private float height;
	private float horizontalAngle;
	private float verticalAngle;
	private float angle;
	private float angulo;
	private float percent;
	private float upperLimit, bottomLimit, leftLimit, rightLimit;
	private Rect boundsName = new Rect();
	private Rect boundsInfo = new Rect();
	private float textWidth = 0;

	private int canvasWidth;
	private int canvasHeight;
	private boolean canvasSizeUpdated = false;
	private boolean firstTime = true;
	private AugmentedRealityInterface callback;
	
	public AugmentedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public AugmentedView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void draw(Canvas canvas) {
		//get canvas specs to do calculations and display objects
		if(!canvasSizeUpdated) {
			canvasWidth = canvas.getWidth();
			canvasHeight = canvas.getHeight();
			canvasSizeUpdated = true;
		}
		else {
			for (StoreDisplay storeDisplay: storesDisplay) {
				if(storeDisplay.getVisible()) {
					if(storeDisplay.getLoyaltyCardId()!=null) {
						// callback is set by displayOnScreen, which is also the only place that
						// fills storesDisplay. The 100x100 bitmap fits the box from -50 to +50
						// around the draw point, inside the box's -60 to +60 height.
						Bitmap bitmap = callback.getMerchantImage(storeDisplay.getImageId(),100,100);
						drawStoreLayout(canvas, storeDisplay, bitmap);
					}
				}
			}
		}//end if
	}
	
	/**
	 * Builds storesDisplay once, on the first call after the canvas is sized, kept index-aligned
	 * with mainStores. Later calls must pass the stores in the same order, and no more of them, or
	 * get(index) fails. Returns the same list, updated in place.
	 */
	ArrayList<StoreData> displayOnScreen(ArrayList<StoreData> mainStores, float heading,float vertical, Location location, AugmentedRealityInterface callback) {
		stores = mainStores;
		this.callback = callback;
		if(canvasSizeUpdated) {
			for(int index=0; index<stores.size(); index++) {
				if(firstTime) {			
					storesDisplay.add(new StoreDisplay(stores.get(index).getLoyaltyCardId(), stores.get(index).getName(), stores.get(index).getLoyaltyCouponsTotal(), stores.get(index).getPoints(), stores.get(index).getImageId()));
				}
				
				stores.get(index).setBearing((location.bearingTo(stores.get(index).getLocation()) + 360) % 360);
				Log.d(TAG, "index = " + index +" || display = " + storesDisplay.size() +" || stores = " + stores.size());
				storesDisplay.get(index).setDistance(location.distanceTo(stores.get(index).getLocation()));
				// Makes sure the framework calls draw for this view.
				setWillNotDraw(false);
				
				/*
				 * 1A - discover the slice from the horizontal viewing angle that corresponds to the position
				 * 1B - use position to calculate x axis
				 */
				calculateHorizontalPosition(stores.get(index).getBearing(), heading);
				/*
				 * 2A Calculate vertical position (up/down)
				 * 2B use position to calculate y axis
				 */
				calculateVerticalInclination(vertical);
				
				// x and y are fields set by the two calculate calls above, so those calls must run
				// first. When a store is out of range, x or y still holds the last value computed.
				stores.get(index).setScreenPosX(x);
				stores.get(index).setScreenPosY(y);
				drawX = canvasWidth * stores.get(index).getScreenPosX();
				drawY = canvasHeight * stores.get(index).getScreenPosY();
				storesDisplay.get(index).setDrawX(drawX);
				storesDisplay.get(index).setDrawY(drawY);
				stores.get(index).setCenterX(drawX);
				stores.get(index).setCenterY(drawY);
		
				// A store is shown only when it is inside both the horizontal and the vertical
				// view window.
				if(getVerticalDraw()) {
					if(getHorizontalDraw()) {
						storesDisplay.get(index).setVisible(true);
					}//end if
					else
						storesDisplay.get(index).setVisible(false);
				}	//end if
				else
					storesDisplay.get(index).setVisible(false);
				stores.get(index).setVisible(storesDisplay.get(index).getVisible());
			}//end for
			// Cleared only after a sized canvas has produced the display list. Calls made before
			// that only post a redraw.
			firstTime = false;
		}//end if
		
		// postInvalidate can be called off the UI thread and schedules draw.
		postInvalidate();
		return stores;
	}
	
	private void drawStoreLayout(Canvas canvas, StoreDisplay store, Bitmap bitmap) {
		/*
		 * (drawX, drawY) is the reference point of the drawing area.
		 * magic numbers: offsets from that point used to place the box, bitmap and texts
		 */
		paint.setColor(backgroundColor);
		paint.setStyle(Style.FILL);
		paint.setTextSize(40);
		//measure text width used for the width of the background box
		textWidth = 0;
		paint.getTextBounds(store.getName(), 0, store.getName().length(), boundsName);
		// The sample text sets a minimum width for the info lines, so short names still get a box
		// as wide as the points text.
		paint.getTextBounds("1000 pontos", 0, "1000 pontos".length(), boundsInfo);
		if(boundsName.width() > boundsInfo.width())
			textWidth = boundsName.width();
		else
			textWidth = boundsInfo.width();
		// textWidth is measured above at the text size used for this store's texts.
		canvas.drawRect(store.getDrawX() - 110, store.getDrawY() - 60, store.getDrawX() + textWidth + 20, store.getDrawY() + 60, paint);
		//draw text and bitmap
		paint.setColor(textColor);
		paint.setStyle(Style.FILL);
		paint.setTextSize(40);
		if(bitmap!=null)
			canvas.drawBitmap(bitmap, store.getDrawX() - 100, store.getDrawY() - 50, paint);
		canvas.drawText(store.getName(), store.getDrawX() + 10, store.getDrawY() - 20, paint);
		canvas.drawText("Pontos: " + store.getPoints(), store.getDrawX() + 10, store.getDrawY() + 15, paint);
		canvas.drawText("Coupons: " + store.getLoyaltyCouponsTotal(), store.getDrawX() + 10, store.getDrawY() + 45, paint);
		
		//drawing distance
		paint.setColor(distanceColor);
		paint.setTextSize(20);
		// Distance comes from Location.distanceTo, in metres, drawn small under the bitmap.
		canvas.drawText(String.valueOf(store.getDistance()), store.getDrawX() - 75, store.getDrawY() + 45, paint);
		
	}

	/**
	 * y depends only on device inclination, not on the store, so all visible stores share it.
	 * Example: verticalAngle 20, vertical -100 gives 100, limits 70..110, angulo 10, percent 25, y
	 * 0.75. The limits are exclusive.
	 */
	private void calculateVerticalInclination(float vertical) {
		angulo = 0;
		percent = 0;
		vertical = -vertical;
		/*
		 * Locate upper and bottom limits around 90 degrees
		 * using half of the vertical view angle.
		 */
		bottomLimit = 90 - verticalAngle;
		upperLimit = 90 + verticalAngle;
		if((vertical > bottomLimit) && (vertical < upperLimit)) {
			/*
			 * * Find the percentage of the sensing area that is observed.
			 */
			angulo = upperLimit - vertical;
			percent = (angulo * 100) / (verticalAngle * 2);
			/*
			 * Get the complement of that number of percent. This become Y.
			 * If percent is 12%, use 88% as Y.
			 * Determines the point from top-left corner of the screen
			 */
			y = (100 - percent)/100;
			verticalDraw = true;
		}//end if
		else {
			verticalDraw = false;	
		}//end else
	}//end calculateVerticalInclination
	
	private void calculateVerticalPosition(float bearing, float userAltitude, float distance) {
			//find angle based on tangential value (float)
			angle = (float) Math.atan(height/distance);
			//transform float to degrees
			angle = (float) Math.toDegrees(angle);
	}

	/**
	 * Limits are exclusive. Example without wrap: horizontalAngle 30, heading 100 gives 70..130;
	 * bearing 85 gives angulo 45, percent 75, x 0.25. Equal limits take the wrapping branch.
	 */
	private void calculateHorizontalPosition(float bearing, float heading) {
		/*
		 * In a range from 0 to the max value of (true heading + horizontal angle)
		 * or from 360 to the max value of (true heading - horizontal angle). 
		 * (For example, horizontal range: true north = 0, so range is 0 to 30,
		 * or 330 to 360 (which equals 0); true north = 300, so range is 270 to 300,
		 * or 300 to 330; true north = 330, so range is 300 to 330, or 0 to 30)
		 * heading is any position between 0 and 360.
		 * If heading + horizontal position is greater than 360 means that the 
		 * visible area spans between two angles (left, right)
		 */
		leftLimit = heading - horizontalAngle;
		rightLimit = heading + horizontalAngle;
		//adjust margins if they are negative (ex: -97° becomes 263°)
		if(leftLimit < 0)
			leftLimit = leftLimit + 360;
		//Value above 360, should be translate to know position between 0 and 360
		if(rightLimit > 360)
			rightLimit = rightLimit - 360;
		/*
		 * * Doesn't span zero
		 * * Left limit value is smaller than right limit value (right limit = left limit + full horizontal angle)
		 */
		if(leftLimit < rightLimit) {
			//1B. let's check if POI is visible
			if((bearing > leftLimit) && (bearing < rightLimit)) {
				/*
				 * * Find the percentage of the sensing area that is observed.
				 */
				angulo = 0;
				percent = 0;
				angulo = rightLimit - bearing;
				percent = (angulo * 100) / (horizontalAngle * 2);
				/*
				 * Get the complement of that number of percent. This become X.
				 * If percent is 12%, use 88% as X.
				 * Determines the point from top-left corner of the screen
				 */
				x = (100 - percent)/100;
				horizontalDraw = true;
			}//end smaller right limit
			else
				horizontalDraw = false;
		}//end if
		else {	//spans zero
			if((bearing > leftLimit) || (bearing < rightLimit)) {
				angulo = 0;
				percent = 0;
				//POI bearing lies between 0 and the right limit
				if(rightLimit > bearing) {
					angulo = rightLimit - bearing;
					percent = (angulo * 100) / (horizontalAngle * 2);
					x = (100 - percent)/100;
				}//end percentage calculations
				else {//POI bearing lies between the left limit and 360
					angulo = bearing - leftLimit;
					percent = (angulo * 100) / (horizontalAngle * 2);
					// Measured from the left edge, so no complement. Bearing 350 with left limit
					// 340 gives percent 16.7, x 0.167.
					x = percent / 100;
				}//end else
				horizontalDraw = true;
			}//end if horizontal visual angles intercept
			else {
				horizontalDraw = false;
			}//end else
		}//end else
	}//end calculateHorizontalPosition
	
	/*
	 * Stores half of the vertical and horizontal camera view angles.
	 */
	protected void updateCameraAngles(Camera camera) {
		// Must run before displayOnScreen. With zero angles, the percentage divisions by
		// horizontalAngle * 2 and verticalAngle * 2 divide by zero.
		horizontalAngle = camera.getParameters().getHorizontalViewAngle()/2;
		verticalAngle = camera.getParameters().getVerticalViewAngle()/2;
	}
	
	private boolean getHorizontalDraw() {
		return horizontalDraw;
	}
	
	private boolean getVerticalDraw() {
		return verticalDraw;
	}
	
	/**
	 * super is not called, so the view's own background stays unchanged. This colour only fills
	 * each store's box.
	 */
	@Override
	public void setBackgroundColor(int bkgColor) {
		backgroundColor = bkgColor;
	}
	
	public void setTextColor(int color) {
		textColor = color;
	}
	
	public void setDistanceColor(int color) {
		distanceColor = color;
	}
	
}
