package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 *  Class contains methods related to scene beautification.
 *  Include possibility start whole scene postprocess or partical actions:
 * <ul>
 *  <li>ALL - all possible postprocess actions </li>
 *  <li>LINKING  - finds lines related to closed shapes and extend/crop them to closed state </li>
 * <li>CIRCUMSCRIBING - adjusts polygons shapes to circumscribed bounds </li>
 * <li>ALIGNING - snaps lines to closest axis </li>
 * <li>STANDARTIZE - replace complicated shape with more simple shape variant</li>
 * <li>CONNECTOR_AXIS_ADJUSTING - adjust connector line to the most closed axis</li>
 * <li>ADJUSTING - adjust sides of shapes or block them from adjustment</li>
 * </ul>
 * 
 * 
 */
public class SceneBeautifier {

	/**
	 * Address of the native beautifier; zero after delete.
	 */
	private transient long swigCPtr;
	/**
	 * True when delete must free the native beautifier.
	 */
	protected transient boolean swigCMemOwn;

	
/**
 * Defines inner bundle of Scene processing flags
 *  Main actions which could be provided on Scene
 *  flags RoundRobin allow process or Full sequence
 *  or postprocessing of Recognition result
 */

public enum ProcessFlags {
	  /**
	   *  Adjust bounds of shapes on Scene to each other and axis.
	   */
	  PROCESS_SHAPE_AXIS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_SHAPE_AXIS_ADJUSTING_get()),
	  /**
	   *  Adjust connector line to the most closed axis
	   */
	  PROCESS_CONNECTOR_AXIS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_CONNECTOR_AXIS_ADJUSTING_get()),
	  /**
	    *  Adjust whole Scene if objects is mostly orthogonaly oriented.
	    */
	  PROCESS_ADJUSTING(RecognitionEngineJNI.SceneBeautifier_PROCESS_ADJUSTING_get()),
	  /**
	    *  Replace shapes on standard form shapes.
	    */
	  PROCESS_STANDARTIZE(RecognitionEngineJNI.SceneBeautifier_PROCESS_STANDARTIZE_get()),
	  /**
	    *  Areas that are outside of the inner circumscribed shape to which all sides of the polygon are tangent is called circumscribed zones.
	    */
	  PROCESS_CIRCUMSCRIBING(RecognitionEngineJNI.SceneBeautifier_PROCESS_CIRCUMSCRIBING_get()),
	  /**
	    *  Crop or extend polyline's end point to save legnth ratio to point of intersection with other line.
	    */
	  PROCESS_LINKING(RecognitionEngineJNI.SceneBeautifier_PROCESS_LINKING_get()),
	  /**
	    *  All this process flags available in this process.
	    */
	  PROCESS_ALL(RecognitionEngineJNI.SceneBeautifier_PROCESS_ALL_get());

	  /**
	   * Returns the native bit value, which is not the ordinal; pass it combined through the flags
	   * argument of process.
	   */
	  public final int swigValue() {
	    return swigValue;
	  }

	  public static ProcessFlags swigToEnum(int swigValue) {
	    ProcessFlags[] swigValues = ProcessFlags.class.getEnumConstants();
	    // Fast path for when the native values equal the ordinals; otherwise it falls back to a
	    // linear search. An unknown value throws, and a combination of several bits is never
	    // matched.
	    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
	      return swigValues[swigValue];
	    for (ProcessFlags swigEnum : swigValues)
	      if (swigEnum.swigValue == swigValue)
	        return swigEnum;
	    throw new IllegalArgumentException("No enum " + ProcessFlags.class + " with value " + swigValue);
	  }
	  
	  /**
	   *  ProcessFlags object constructor
	   *  @param swigValue integer type value of flag bit
	   */

	  private ProcessFlags(int swigValue) {
	    this.swigValue = swigValue;
	    }

	  /**
	   * ProcessFlags object constructor
	   * @param swigEnum enumeration type value of flag
	   */

	  private ProcessFlags(ProcessFlags swigEnum) {
	    this.swigValue = swigEnum.swigValue;
	  }
	  
	  private final int swigValue;

	}

	/**
	 * cMemoryOwn false marks a wrapper that only views a beautifier owned elsewhere.
	 */
	protected SceneBeautifier(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(SceneBeautifier obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * Synchronized and idempotent, like the other wrappers.
	 */
	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			if(this.swigCMemOwn) {
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_SceneBeautifier(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}

  /**
   * Constructor with beautifier settings
   * @param settings beautifier settings
   */

	public SceneBeautifier(SceneBeautifierSettings settings) {
		// Settings are passed by address; the caller's wrapper keeps ownership of them.
		this(RecognitionEngineJNI.new_SceneBeautifier__SWIG_0(SceneBeautifierSettings.getCPtr(settings),
				settings), true);
	}

	/**
	 * Default constructor
	 */

	public SceneBeautifier() {
		this(RecognitionEngineJNI.new_SceneBeautifier__SWIG_1(), true);
	}

	/**
	 * Start scene process with required complex code of one or more action.
	 * Main process start control input.
	 * @param scene input scene
	 * @param flags input flags
	 * @return operation result
	 */

	public boolean process(Scene scene, long flags) {
		// flags is a bitwise OR of ProcessFlags swigValue bits, for example
		// PROCESS_LINKING.swigValue() | PROCESS_STANDARTIZE.swigValue(). The scene is changed in
		// place.
		return RecognitionEngineJNI.SceneBeautifier_process__SWIG_0(this.swigCPtr, this, Scene.getCPtr(scene),
				scene, flags);
	}

	/**
	 * Structured process start.
	 * @param scene input scene
	 * @return operation result
	 */
	public boolean process(Scene scene) {
		// Runs the native default set of actions without any flags.
		return RecognitionEngineJNI.SceneBeautifier_process__SWIG_1(this.swigCPtr, this, Scene.getCPtr(scene),
				scene);
	}
  
	/**
	 * Process linking of scene objects.
	 * @param scene input scene
	 * @return operation result
	 */
	public boolean processShapeLinking(Scene scene) {
		return RecognitionEngineJNI.SceneBeautifier_processShapeLinking(this.swigCPtr, this,
				Scene.getCPtr(scene), scene);
	}

	/**
	 * Process adjust sides of scene objects.
	 * Process interface.
	 * @param scene input scene
	 * @return operation result
	 */
	public boolean processShapeAdjustingToAxis(Scene scene) {
		return RecognitionEngineJNI.SceneBeautifier_processShapeAdjustingToAxis(this.swigCPtr,
				this, Scene.getCPtr(scene), scene);
	}
  
	/**
	 * Interface call for process of aligning objects to axis.
	 * @param scene input scene
	 * @return operation result
	 */
	public boolean processShapeAligning(Scene scene) {
		return RecognitionEngineJNI.SceneBeautifier_processShapeAligning(this.swigCPtr, this,
				Scene.getCPtr(scene), scene);
	}
  
  /**
   * Process norm scene objects.
   * Process interface.
   * @param scene input scene
   * @return operation result
   */
	public boolean processShapeStandardize(Scene scene) {
		return RecognitionEngineJNI.SceneBeautifier_processShapeStandardize(this.swigCPtr,
				this, Scene.getCPtr(scene), scene);
  }
  
  /**
   * Process shape circumscriber.
   * Process interface.
   * @param scene input scene
   * @return operation result
   */
	public boolean processShapeCircumscribing(Scene scene) {
		return RecognitionEngineJNI.SceneBeautifier_processShapeCircumscribing(this.swigCPtr,
				this, Scene.getCPtr(scene), scene);
  }
}
