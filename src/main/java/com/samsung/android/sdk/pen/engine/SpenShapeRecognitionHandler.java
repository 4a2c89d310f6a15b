/*
 * Turns a batch of hand-drawn pen strokes into document objects. processRecognition copies each
 * stroke's points into the recognizer's vector types and runs shape recognition. It then sorts
 * each returned path: line-like paths become line objects, other recognized paths become shape
 * objects with a numeric type code, bounds and rotation, and unrecognized paths go to a connector
 * recognizer. Created objects take the first stroke's color and a width of 5, and record the raw
 * stroke indexes they came from. Strokes of failed paths are kept or dropped according to the
 * failure action. insertLog reports recognized types by broadcast once a device feature flag is
 * found set, caching that check in static fields.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.handwriting.shape.impl.tools.ConnectorInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ConnectorRecognitionResultVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ConnectorRecognizer;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PathSegment;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PathSegmentVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapePath;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapePathVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeRecognizerExternal;
import com.samsung.android.sdk.handwriting.shape.impl.tools.SizeTVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPath;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.spen.libwrapper.FloatingFeatureWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenShapeRecognitionHandler {
	/**
	 * Values for mRecognitionFailureAction; only the remain value is ever tested, so any other
	 * value behaves like remove.
	 */
	private static final int RECOGNITION_FAILURE_MODE_REMOVE_STROKE = 0;
	private static final int RECOGNITION_FAILURE_MODE_REMAIN_STROKE = 1;
	/**
	 * These statics are shared by all instances: the feature check and version code are computed
	 * once per process and reused.
	 */
	private static boolean sIsFeatureChecked = false;
	private static boolean sIsLogEnabled = false;
	private static int sSdkVersionCode = 0;
	/**
	 * Overwritten by every constructor, so logging uses the context of the most recently created
	 * handler; being weak, it does not by itself keep that context from being collected.
	 */
	private static WeakReference<Context> sWeakContext = null;

	/**
	 * Per-shape rotation state: convertShapeType may fold the angle into a correction angle,
	 * createRecognizedObjectShape may adjust it again, and the result feeds the shape constructor
	 * and setRotation.
	 */
	private static class ShapeRotationInfo {
		float degree = 0.0f;
		float correction_angle = 0.0f;
		boolean isRotatedPath = false;
	}

	private int mRecognitionFailureAction;
	/**
	 * Reset from the first stroke on each processRecognition call and applied to every object
	 * created in that call.
	 */
	private int mStrokeColor = Color.BLACK;
	/**
	 * Used only for connector recognition; setPPI changes the shape recognizer's value, not this
	 * one.
	 */
	private final int ppi;
	private ShapeRecognizerExternal mRecognizer = null;

	public SpenShapeRecognitionHandler(Context context, int recognitionFailureAction) {
		mRecognitionFailureAction = recognitionFailureAction;
		mRecognizer = new ShapeRecognizerExternal();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Averages horizontal and vertical density and truncates, e.g. xdpi 400.0 and ydpi 403.0
		// give 401.5, stored as 401.
		ppi = (int) ((metrics.xdpi + metrics.ydpi) / 2.0f);
		sWeakContext = new WeakReference<>(context);
		// Fetched once and reused by later instances; it becomes part of the logged feature
		// string.
		if(sSdkVersionCode == 0) {
			sSdkVersionCode = new Spen().getVersionCode();
		}
	}

	public void setFailureAction(int recognitionFailureAction) {
		mRecognitionFailureAction = recognitionFailureAction;
	}

	public void setPPI(float ppi) {
		mRecognizer.setPPI(ppi);
	}

	/**
	 * Returns null for an empty input, otherwise a list built in path order that can mix new line
	 * and shape objects with the caller's own stroke instances kept after a failed recognition.
	 */
	public ArrayList<SpenObjectBase> processRecognition(ArrayList<SpenObjectStroke> rawStrokes) {
		int failIndex = 0;

		if (rawStrokes.size() == 0) return null;

		ArrayList<SpenObjectBase> strokes = new ArrayList<>();
		VectorPointFVectors pointVectors = new VectorPointFVectors();
		ShapePath path;

		int recogonitionType;
		int i;

		// One point vector per stroke in list order, so the stroke indexes the recognizer reports
		// map straight back to positions in rawStrokes.
		convertStrokeToPointVector(rawStrokes, pointVectors);

		mStrokeColor = rawStrokes.get(0).getColor();
		ShapePathVector paths;
		// Only the recognize call holds the recognizer's lock.
		synchronized (mRecognizer) {
			paths = mRecognizer.recognize(pointVectors);
		}
		for (i = 0; i < paths.size(); i++) {
			path = paths.get(i);
			recogonitionType = convertObjectType(path.getType());
			// Positions in rawStrokes of the strokes that make up this path.
			SizeTVector indexes = mRecognizer.getIndexesOfStrokesForShapePath(path);

			switch (recogonitionType) {
				case 8:
					SpenObjectLine rl = createRecognizedObjectLine(path);
					if (rl != null) {
						SizeTVector vec = mRecognizer.getIndexesOfStrokesForShapePath(path);
						// Each stroke index is narrowed to a byte and stored under
						// "rawStrokeIndex" so the object can be traced back to its source strokes.
						byte[] rawStrokeIndex = new byte[(int) vec.size()];
						for (int index = 0; index < rawStrokeIndex.length; index++) {
							rawStrokeIndex[index] = (byte) vec.get(index);
						}
						rl.setExtraDataByteArray("rawStrokeIndex", rawStrokeIndex);
						strokes.add((SpenObjectBase) rl);
					}
					break;
				case 7:
					SpenObjectShape rs = createRecognizedObjectShape(path);
					if (rs != null) {
						SizeTVector vec = mRecognizer.getIndexesOfStrokesForShapePath(path);
						byte[] rawStrokeIndex = new byte[(int) vec.size()];
						for (int index = 0; index < rawStrokeIndex.length; index++) {
							rawStrokeIndex[index] = (byte) vec.get(index);
						}
						rs.setExtraDataByteArray("rawStrokeIndex", rawStrokeIndex);
						strokes.add((SpenObjectBase) rs);
					}
					break;
				case 0:
					// Unrecognized shape: try connector recognition on its strokes
					PointF[] points;
					byte[] rawStrokeIndex = null;
					// Rebuilds point vectors only for this path's strokes, looking each one up in
					// rawStrokes by its reported index.
					VectorPointFVectors connector_vector = new VectorPointFVectors();
					for (int j = 0; j < indexes.size(); j++) {
						PointFVector pvs_connector = new PointFVector();
						failIndex = (int) indexes.get(j);
						rawStrokeIndex = new byte[]{(byte) failIndex};
						points = rawStrokes.get(failIndex).getPoints();

						for (int k = 0; k < points.length; k++) {
							pvs_connector.add(new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF((float) points[k].x, (float) points[k].y));
						}
						connector_vector.add(pvs_connector);
					}

					ConnectorRecognizer connectorRecognizer = new ConnectorRecognizer();
					// The connector recognizer takes the display density computed in the
					// constructor rather than the value given to setPPI.
					ConnectorRecognitionResultVector connectorVec = connectorRecognizer.recognize(connector_vector, ppi);

					long numberOfItemsInVector = connectorVec.size();
					// A path can yield several connector results; if any is not right-angled, or
					// there are none, the path's raw strokes are kept once.
					boolean keepRawStrokes = numberOfItemsInVector == 0;
					for (int j = 0; j < numberOfItemsInVector; j++) {
						ConnectorInfo connectorInfo = connectorVec.get(j).getConnectorInfo();
						// Only right-angled results become line objects; any other type only marks
						// the raw strokes to be kept.
						if (connectorInfo.getConnectorType() == ConnectorInfo.ConnectorType.ConnectorType_RightAngled) {
							SpenObjectLine connector = createRecognizedConnector(connectorInfo);
							if (connector != null) {
								connector.setExtraDataByteArray("rawStrokeIndex", rawStrokeIndex);
								strokes.add(connector);
							}
						} else {
							keepRawStrokes = true;
						}
					}
					// In remain mode the raw strokes are kept once; in remove mode nothing
					// replaces them.
					if (keepRawStrokes && mRecognitionFailureAction == RECOGNITION_FAILURE_MODE_REMAIN_STROKE) {
						// Appends the original stroke objects in reported order, e.g. indexes [2,
						// 5] append rawStrokes[2] then rawStrokes[5]; right-angled connectors from
						// the same path may already have been added.
						for (int k = 0; k < (int) indexes.size(); k++) {
							failIndex = (int) indexes.get(k);
							strokes.add(rawStrokes.get(failIndex));
						}
					}
					break;
				// convertObjectType only returns 0, 7 or 8, so nothing reaches this branch.
				default:
					break;
			}
		}
		return strokes;
	}

	private void convertStrokeToPointVector(ArrayList<SpenObjectStroke> rawStrokes, VectorPointFVectors pointVectors) {
		for (SpenObjectStroke stroke : rawStrokes) {
			PointFVector pPointVector = new PointFVector();
			PointF[] points = stroke.getPoints();

			for (int i = 0; i < points.length; i++) {
				pPointVector.add(new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF((float) points[i].x, (float) points[i].y));
			}
			pointVectors.add(pPointVector);
		}
	}

	/**
	 * Collapses recognizer types into the three codes processRecognition switches on: 0 for
	 * unknown, 8 for line, arrow and double arrow, 7 for every other type.
	 */
	private int convertObjectType(ShapePath.Type type) {
		switch (type) {
			case Type_Unknown:
				return 0;
			case Type_Line:
			case Type_Arrow:
			case Type_DoubleArrow:
				return 8;
			default:
				return 7;
		}
	}

	/**
	 * Block arrows and block double arrows pick their code from the angle and rewrite rotateInfo;
	 * every other type leaves rotateInfo untouched, and unlisted types give 0.
	 */
	private int convertShapeType(ShapePath shapePath, ShapeRotationInfo rotateInfo) {
		int shapeType = 0;
		ShapePath.Type type = shapePath.getType();

		insertLog("RECOGNITION_TYPE", type.toString());

		switch (type) {
			case Type_BlockArrow:
				// Buckets the angle into quarters around 0, 90, 180 and 270 and subtracts the
				// bucket's base angle, e.g. 100 gives code 46 with correction 270 and degree 10,
				// while exactly 45 fails the first test and gives code 46 with degree -45.
				if (rotateInfo.degree > 315 || rotateInfo.degree < 45) {
					shapeType = 44;
				} else if (rotateInfo.degree < 135) {
					shapeType = 46;
					rotateInfo.correction_angle = 270;
					rotateInfo.degree -= 90;
					rotateInfo.isRotatedPath = true;
				} else if (rotateInfo.degree < 225) {
					shapeType = 45;
					rotateInfo.correction_angle = 180;
					rotateInfo.degree -= 180;
					rotateInfo.isRotatedPath = true;
				} else {
					shapeType = 47;
					rotateInfo.correction_angle = 90;
					rotateInfo.degree -= 270;
					rotateInfo.isRotatedPath = true;
				}
				break;
			case Type_Diamond:
				shapeType = 8;
				break;
			case Type_Donut:
				shapeType = 35;
				break;
			case Type_Heart:
				shapeType = 23;
				break;
			case Type_IsoscelesTriangle:
				shapeType = 2;
				break;
			case Type_IsoscelesTrapezoid:
				shapeType = 9;
				break;
			case Type_NotchedArrow:
				shapeType = 60;
				break;
			case Type_BlockDoubleArrow:
				// Only angles strictly between 45 and 135 count as turned, e.g. 90 gives code 49
				// and degree 0, while 200 stays code 48 with its angle unchanged.
				if(rotateInfo.degree > 45 && rotateInfo.degree < 135) {
					shapeType = 49;
					rotateInfo.correction_angle = 270;
					rotateInfo.degree -= 90;
					rotateInfo.isRotatedPath = true;
				} else {
					shapeType = 48;
				}
				break;
			case Type_Moon:
				shapeType = 21;
				break;
			case Type_OvalCallout:
				shapeType = 80;
				break;
			case Type_Parallelogram:
				shapeType = 7;
				break;
			case Type_RectCallout:
				shapeType = 78;
				break;
			case Type_Ellipse:
				shapeType = 1;
				break;
			case Type_Star4:
				shapeType = 12;
				break;
			case Type_Rectangle:
				shapeType = 4;
				break;
			case Type_Star5:
				shapeType = 13;
				break;
			case Type_RightTrapezoid:
				shapeType = 63;
				break;
			case Type_RegularHexagon:
				shapeType = 6;
				break;
			case Type_RegularPentagon:
				shapeType = 11;
				break;
			case Type_Cross:
				shapeType = 17;
				break;
			case Type_RightPentagon:
				shapeType = 10;
				break;
			case Type_LShape:
				shapeType = 18;
				break;
			case Type_RightTriangle:
				shapeType = 3;
				break;
			case Type_Chevron:
				shapeType = 19;
				break;
			default:
				shapeType = 0;
				break;
		}
		return shapeType;
	}

	/**
	 * Copies segments in order into the destination path, passing each segment's coordinates in
	 * the same order; segment types not listed here are skipped.
	 */
	private void convertPath(PathSegmentVector pathSegments, SpenPath dstPath) {
		for (int i = 0; i < pathSegments.size(); i++) {
			PathSegment pathSegment = pathSegments.get(i);
			int segmentType = pathSegment.getType();
			if (segmentType == PathSegment.TYPE_MOVETO) {
				dstPath.moveTo(pathSegment.getX(), pathSegment.getY());
			} else if (segmentType == PathSegment.TYPE_LINETO) {
				dstPath.lineTo(pathSegment.getX(), pathSegment.getY());
			} else if (segmentType == PathSegment.TYPE_QUADTO) {
				dstPath.quadTo(pathSegment.getX(), pathSegment.getY(), pathSegment.getX1(), pathSegment.getY1());
			} else if (segmentType == PathSegment.TYPE_CUBICTO) {
				dstPath.cubicTo(
						pathSegment.getX(),
						pathSegment.getY(),
						pathSegment.getX1(),
						pathSegment.getY1(),
						pathSegment.getX2(),
						pathSegment.getY2());
			} else if (segmentType == PathSegment.TYPE_ARCTO) {
				dstPath.arcTo(
						pathSegment.getX(),
						pathSegment.getY(),
						pathSegment.getX1(),
						pathSegment.getY1(),
						pathSegment.getX2(),
						pathSegment.getY2());
			} else if (segmentType == PathSegment.TYPE_CLOSE) {
				dstPath.close();
			}
		}
	}

	/**
	 * Copies the corners as given, without reordering left and right or top and bottom.
	 */
	private void convertRect(ShapePath shapePath, RectF dstRect) {
		com.samsung.android.sdk.handwriting.shape.impl.tools.RectF rect = shapePath.getBounds();
		dstRect.left = (float) rect.getLeftTop().getX();
		dstRect.top = (float) rect.getLeftTop().getY();
		dstRect.right = (float) rect.getRightBottom().getX();
		dstRect.bottom = (float) rect.getRightBottom().getY();
	}

	/**
	 * Endpoints come straight from the connector's begin and end points; unlike
	 * createRecognizedObjectLine, no arrowheads are set.
	 */
	private SpenObjectLine createRecognizedConnector(ConnectorInfo connectorInfo) {
		PointF startPoint = new PointF((float) connectorInfo.getBeginPoint().getX(), (float) connectorInfo.getBeginPoint().getY());
		PointF endPoint = new PointF((float) connectorInfo.getEndPoint().getX(), (float) connectorInfo.getEndPoint().getY());

		SpenLineColorEffect colorEffect = new SpenLineColorEffect();
		colorEffect.setSolidColor(mStrokeColor);

		SpenLineStyleEffect lineStyleEffect = new SpenLineStyleEffect();
		lineStyleEffect.setWidth(5.0f);

		SpenObjectLine line = new SpenObjectLine(1, startPoint, endPoint);
		line.setLineColorEffect(colorEffect);
		line.setLineStyleEffect(lineStyleEffect);

		insertLog("RECOGNITION_TYPE", "Connector");
		return line;
	}


	private SpenObjectLine createRecognizedObjectLine(ShapePath shapePath) {
		ShapePath.Type type = shapePath.getType();
		PathSegmentVector pathSegments = shapePath.getPathSegments();
		// Takes the first two path segments as the endpoints, so the path needs at least two
		// segments.
		PointF startPoint = new PointF((float) pathSegments.get(0).getX(), (float) pathSegments.get(0).getY());
		PointF endPoint = new PointF((float) pathSegments.get(1).getX(), (float) pathSegments.get(1).getY());

		SpenLineColorEffect colorEffect = new SpenLineColorEffect();
		colorEffect.setSolidColor(mStrokeColor);

		SpenLineStyleEffect lineStyleEffect = new SpenLineStyleEffect();
		lineStyleEffect.setWidth(5.0f);

		// An arrow gets only a begin arrowhead; a double arrow gets both ends.
		if (type == ShapePath.Type.Type_Arrow) {
			lineStyleEffect.setBeginArrow(2, 0);
		} else if (type == ShapePath.Type.Type_DoubleArrow) {
			lineStyleEffect.setBeginArrow(2, 0);
			lineStyleEffect.setEndArrow(2, 0);
		}

		SpenObjectLine line = new SpenObjectLine(0, startPoint, endPoint);
		line.setLineColorEffect(colorEffect);
		line.setLineStyleEffect(lineStyleEffect);

		insertLog("RECOGNITION_TYPE", "Type_Line");
		return line;
	}

	private SpenObjectShape createRecognizedObjectShape(ShapePath shapePath) {
		int shapeType;
		RectF bounds = new RectF();
		SpenPath dstPath;
		ShapeRotationInfo rotateInfo = new ShapeRotationInfo();
		// Starts from the recognizer's angle, which convertShapeType may already reduce before the
		// code-specific adjustment below.
		rotateInfo.degree = (float)shapePath.getAngleOfShape();
		shapeType = convertShapeType(shapePath,rotateInfo);

		PathSegmentVector pathSegments = shapePath.getPathSegments();
		dstPath = new SpenPath();
		convertPath(pathSegments, dstPath);
		convertRect(shapePath, bounds);

		SpenLineColorEffect colorEffect = new SpenLineColorEffect();
		colorEffect.setSolidColor(mStrokeColor);

		SpenLineStyleEffect lineStyleEffect = new SpenLineStyleEffect();
		lineStyleEffect.setWidth(5.0f);

		switch (shapeType) {
			case 11:
			case 1:
			case 4:
			case 13:
			case 17:
			case 18:
			case 19:
			case 2:
			case 7:
			case 35:
			case 8:
			case 9:
			case 3:
			case 63:
			case 6:
			case 12:
			case 10:
			case 60:
				// For these codes an angle strictly between 90 and 270 is folded by swapping both
				// pairs of bounds edges and subtracting 180, e.g. 200 becomes 20 with left/right
				// and top/bottom exchanged; no correction angle is kept.
				if ((rotateInfo.degree > 90) && (rotateInfo.degree < 270)) {
					float tmpFloat = bounds.left;
					bounds.left = bounds.right;
					bounds.right = tmpFloat;

					tmpFloat = bounds.top;
					bounds.top = bounds.bottom;
					bounds.bottom = tmpFloat;

					rotateInfo.correction_angle = 0;
					rotateInfo.degree -= 180;
					rotateInfo.isRotatedPath = false;
				}
				break;
			case 21:
				// Only an angle of exactly 180 is moved into the correction angle; other angles
				// stay as rotation.
				if (rotateInfo.degree == 180) {
					rotateInfo.correction_angle = 180;
					rotateInfo.degree = 0;
					rotateInfo.isRotatedPath = false;
				}
				break;
			default:
				break;
		}

		// The correction angle and flag go to the constructor, while the remaining angle is
		// applied separately as the rotation.
		SpenObjectShape shape = new SpenObjectShape(shapeType, dstPath, bounds, rotateInfo.correction_angle, rotateInfo.isRotatedPath);
		shape.setRotation(rotateInfo.degree);
		shape.setLineColorEffect(colorEffect);
		shape.setLineStyleEffect(lineStyleEffect);

		return shape;
	}

	/**
	 * Sends one usage record per recognized object when enabled; every exception and error is
	 * swallowed, so logging can never stop recognition.
	 */
	private static void insertLog(String extra, String value) {
		try {
			Context context = sWeakContext.get();
			if (context == null) {
				Log.w("SpenSdk", "Cannot log. lost context");
				return;
			}

			// The flag is read once per process, on the first call that finds a live context; only
			// the exact string "TRUE" enables logging.
			if (!sIsFeatureChecked) {
				FloatingFeatureWrapper floatingFeature = FloatingFeatureWrapper.create(context);
				String usageLogEnabled = floatingFeature.getString("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
				if ("TRUE".equals(usageLogEnabled)) {
					sIsLogEnabled = true;
				}
				sIsFeatureChecked = true;
			}

			if (sIsLogEnabled) {
				String packageName = context.getPackageName();
				ContentValues contentValues = new ContentValues();
				contentValues.put("app_id", "com.samsung.android.sdk.pen");
				// Combines the host package name and cached version code, e.g.
				// "com.example.app#1234".
				contentValues.put("feature", packageName + "#" + sSdkVersionCode);
				contentValues.put("extra", extra);
				contentValues.put("value", value);
				Intent intent = new Intent();
				intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
				intent.putExtra("data", contentValues);
				intent.setPackage("com.samsung.android.providers.context");
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			// Do nothing
		} catch (Error e) {
			// Do nothing
		}
	}
}
