package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 *  Scene class.
 *  Provides access to container of points and strokes parsed on Java side.
 *  Encapsulates resource management mechanics based on incapsulation ownership semantics.
 *  Takes some SceneObjects related processing function. 
 *  
 */
public class Scene {
	/**
	 * Address of the native scene; zero after delete.
	 */
	private transient long swigCPtr;

	protected transient boolean swigCMemOwn;

	protected Scene(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}
	
	/**
	 * Null maps to zero so the native side sees a null scene.
	 */
	protected static long getCPtr(Scene obj) {
		return (obj==null)?0:obj.swigCPtr;
	}

	protected void finalize() {
		this.delete();
	}

	/**
	 * Freeing the scene invalidates every SceneObject view handed out by this class.
	 */
	public synchronized void delete() {
		if(this.swigCPtr !=0) {
			if(this.swigCMemOwn) {
				this.swigCMemOwn=false;
				RecognitionEngineJNI.delete_Scene(this.swigCPtr);
			}
			this.swigCPtr=0;
		}
	}

	/**
	 * Scene object constructor.
	 */
	public Scene() {
		this(RecognitionEngineJNI.new_Scene(), true);
	}
  
	/**
	 * Takes children objects count.
	 * @return size_t value.
	 */
	public long getChildCount() {
		// Returns a native size_t carried in a long; use it as the bound for getChildAtIndex.
		return RecognitionEngineJNI.Scene_getChildCount(this.swigCPtr, this);
	}
	
	/**
	 * Takes object on index.
	 * @param index index of required object.
	 * @return SceneObject object, or null if none.
	 */
	public SceneObject getChildAtIndex(long index) {
		// A zero address means no object at that index, which is returned as null instead of a
		// wrapper.
		long cPtr = RecognitionEngineJNI.Scene_getChildAtIndex(this.swigCPtr, this, index);
		return (cPtr == 0) ? null : new SceneObject(cPtr, false);
	}
	  
	/**
	 * Adds to scene some shape.
	 * @param shape ShapeInfo shape object.
	 * @param stroke StrokeStyle stroke style.
	 * @return SceneObject object.
	 */
	public SceneObject addShapeObject(ShapeInfo shape, SceneStrokeStyle stroke) {
		// The new object belongs to the scene; the wrapper is non-owning and null is returned when
		// the native add yields nothing.
		long cPtr = RecognitionEngineJNI.Scene_addShapeObject__SWIG_0(this.swigCPtr, this,
				ShapeInfo.getCPtr(shape), shape, SceneStrokeStyle.getCPtr(stroke), stroke);
		return (cPtr == 0) ? null : new SceneObject(cPtr, false);
	}

	/**
	 * Adds to scene some shape.
	 * @param shape ShapeInfo shape object.
	 * @return SceneObject object.
	 */
	public SceneObject addShapeObject(ShapeInfo shape) {
		// Same as the styled overload but without a stroke style.
		long cPtr = RecognitionEngineJNI.Scene_addShapeObject__SWIG_1(this.swigCPtr, this,
				ShapeInfo.getCPtr(shape), shape);
		return (cPtr == 0) ? null : new SceneObject(cPtr, false);
	}
	
	/**
	 * Adds to scene polyline. 
	 * @param points Vector of point X.
	 * @param strokeStyle SceneStrokeStyle.
	 * @return SceneObject object.
	 */
	public SceneObject addPolylineObject(PointFVector points,
			SceneStrokeStyle strokeStyle) {
		// The wrapper is non-owning; the points are passed by address and stay owned by their
		// vector.
		long cPtr = RecognitionEngineJNI.Scene_addPolylineObject__SWIG_0(
				this.swigCPtr, this, PointFVector.getCPtr(points), points,
				SceneStrokeStyle.getCPtr(strokeStyle), strokeStyle);
		return (cPtr == 0) ? null : new SceneObject(cPtr, false);
		}
	  
	  /**
	   * Adds to scene polyline. 
	   * @param points Vector of point X.
	   * @return SceneObject object.
	   */
		public SceneObject addPolylineObject(PointFVector points) {
			long cPtr = RecognitionEngineJNI.Scene_addPolylineObject__SWIG_1(
					this.swigCPtr, this, PointFVector.getCPtr(points), points);
			return (cPtr == 0) ? null : new SceneObject(cPtr, false);
			}

		/**
		 * Adds to scene polygon.
		 * @param points Vector of point X.
		 * @param strokeStyle SceneStrokeStyle object.
		 * @return SceneObject object.
		 */
		public SceneObject addPolygonObject(PointFVector points,
				SceneStrokeStyle strokeStyle) {
			// The wrapper is non-owning; null is returned when nothing was added.
			long cPtr = RecognitionEngineJNI.Scene_addPolygonObject__SWIG_0(
					this.swigCPtr, this, PointFVector.getCPtr(points), points,
					SceneStrokeStyle.getCPtr(strokeStyle), strokeStyle);
			return (cPtr == 0) ? null : new SceneObject(cPtr, false);
		}

		/**
		 * Adds to scene polygon.
		 * @param points Vector of point X.
		 * @return SceneObject object.
		 */
		public SceneObject addPolygonObject(PointFVector points) {
			long cPtr = RecognitionEngineJNI.Scene_addPolygonObject__SWIG_1(
					this.swigCPtr, this, PointFVector.getCPtr(points), points);
			return (cPtr == 0) ? null : new SceneObject(cPtr, false);
		}
		
		/**
		 * Add to scene some connector.
		 * @param connector ConnectorInfo object.
		 * @param strokeStyle SceneStrokeStyle.
		 * @return SceneObject object.
		 */
		public SceneObject addConnectorObject(ConnectorInfo connector,
				SceneStrokeStyle strokeStyle) {
			// The object stays owned by the scene; null is returned when nothing was added.
			long cPtr = RecognitionEngineJNI.Scene_addConnectorObject__SWIG_0(
					this.swigCPtr, this, ConnectorInfo.getCPtr(connector),
					connector, SceneStrokeStyle.getCPtr(strokeStyle), strokeStyle);
			return (cPtr == 0) ? null : new SceneObject(cPtr, false);
		}

		/**
		 * Add to scene some connector.
		 * @param connector ConnectorInfo object.
		 * @return SceneObject.
		 */
		public SceneObject addConnectorObject(ConnectorInfo connector) {
			long cPtr = RecognitionEngineJNI.Scene_addConnectorObject__SWIG_1(
					this.swigCPtr, this, ConnectorInfo.getCPtr(connector),
					connector);
			return (cPtr == 0) ? null : new SceneObject(cPtr, false);
		}
}
