/*
 * Bridges to the native CCSDK library, which is loaded when the class initializes. It turns the
 * flat long array returned by the native analyzer into AnalysisResult objects.
 */
package com.selnenix.ccsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class CCSDK extends Activity {
	
	/* detector normal mode */		
	final static public int CCDetectorModeNormal = 1;
	
	/* load libCCSDK.so */
    static {
        System.loadLibrary("CCSDK");
        
    }
    /* Initialize */
    native static private boolean CCTrialAnalyzeInitialize();

    /* analyze frame data */    
    native static private long[] CCAnalyzeYuv(byte[] imageData, int width, int height, int detectorMode, int reserved, int[] error);
    
    
    /* analyzes a YUV frame; each result occupies 9 values, terminated by -1 */
    public static List analyzeYuv(byte[] imageData, int width, int height, int[] error){
    	
    	// Always passes normal detector mode, with 3 in the reserved slot. The error array goes
    	// straight to the native call.
    	long[] result = CCAnalyzeYuv(imageData, width, height, CCDetectorModeNormal, 3, error);
    	if (result != null) {
    		List resultList = new ArrayList();    		
    		// Each record spans 9 longs: the track id, then x and y for corners 1, 2, 3 and 4. A
    		// track id of -1 ends the list early, so 19 values with -1 at index 9 yield one
    		// result.
    		for ( int i = 0; i < result.length; i += 9 ) {
    			if ( result[ i ] == -1 ) break;
    			AnalysisResult r = new AnalysisResult();
    			r.trackId = result[ i + 0 ];
    			r.corner1.x = result[ i + 1 ];
    			r.corner1.y = result[ i + 2 ];
    			r.corner2.x = result[ i + 3 ];
    			r.corner2.y = result[ i + 4 ];
    			r.corner3.x = result[ i + 5 ];
    			r.corner3.y = result[ i + 6 ];
    			r.corner4.x = result[ i + 7 ];
    			r.corner4.y = result[ i + 8 ];
    			resultList.add(r);
    		}
        	return resultList;
    	} else {
    		// A null native result gives an empty list, so callers never receive null.
    		return new ArrayList();
    	}
    }
    
    /* initializes the trial analyzer */
    public static boolean initTrialAnalysis() {
    	return CCTrialAnalyzeInitialize();
    }
    
}
