/*
 * Represents a freehand stroke as a list of points plus an android Path, mElement, built from
 * those points. The Path uses straight segments for small moves and cubic curves through midpoints
 * for larger ones. Points are added with moveTo followed by lineTo or quadTo, or rebuilt in bulk
 * by rebuildPath, while a parallel status list marks each point normal or erasered. Erasing works
 * two ways: eraser cuts the stroke against a Region into new CustomPath pieces at once, while
 * moveEraser marks points and inserts boundary points on each call and getSplitedPaths later
 * splits at the marked points. Boundary points are found by sampling a segment in steps of at most
 * 10 units.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.zalmevik.boardapi.page.CustomDisplayPath;
import com.zalmevik.boardapi.paint.TouchPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CustomPath extends CustomDisplayPath {

	/**
	 * Carried over to the empty path returned by delete.
	 */
	private int mActionId;
	private int mId;
	/**
	 * Flat x,y float array; every point count in this class is size >> 1.
	 */
	protected PointArray mPoints = new PointArray();
	/**
	 * Bounds cache filled and returned by getRegin.
	 */
	private RectF mRegin = new RectF();
	/**
	 * Set when the path is rebuilt or reset, cleared by getRegin.
	 */
	private boolean mRegionChanged = true;

	private boolean isDelPath = false;
	private boolean isEndJoined = false;
	/**
	 * Stays -1 until setJoinStatus is called; clone copies it.
	 */
	protected int joinStatus = -1;
	/**
	 * Set to true by moveEraser whenever a point is kept as erasered and never cleared in this
	 * class, so later moveEraser calls keep returning true.
	 */
	private boolean isErasered = false;
	/**
	 * One entry per point when aligned: moveTo resets it to a single entry, lineTo and quadTo
	 * append, and moveEraser pads and rebuilds it.
	 */
	private ArrayList<PointStatus> mPointStatusArray;

	public boolean getIsDelPath() {
		return isDelPath;
	}

	public boolean getIsEndJoined() {
		return isEndJoined;
	}

	public int getJoinStatus() {
		return joinStatus;
	}

	/**
	 * Tests whether segment a1-a2 touches segment b1-b2. The first four checks reject segments
	 * whose bounding boxes do not overlap. The two cross-product checks then require b1 and b2 to
	 * lie on opposite sides of line a1-a2, and a1 and a2 on opposite sides of line b1-b2. A
	 * product of zero (collinear, or touching at an endpoint) still counts as intersecting.
	 */
	protected boolean intersect2(PointF a1, PointF a2, PointF b1, PointF b2) {
		if (Math.max(a1.x, a2.x) < Math.min(b1.x, b2.x)) {
			return false;
		}
		if (Math.max(a1.y, a2.y) < Math.min(b1.y, b2.y)) {
			return false;
		}
		if (Math.max(b1.x, b2.x) < Math.min(a1.x, a2.x)) {
			return false;
		}
		if (Math.max(b1.y, b2.y) < Math.min(a1.y, a2.y)) {
			return false;
		}
		if (mult(b1, a2, a1) * mult(a2, b2, a1) < 0) {
			return false;
		}
		if (mult(a1, b2, b1) * mult(b2, a2, b1) < 0) {
			return false;
		}
		return true;

	}

	/**
	 * Reads the inherited isErased flag, which is separate from isErasered set by moveEraser.
	 */
	@Override
	public boolean isErased() {
		Log.i("erasertest", "iserased " + isErased);
		return isErased;
	}

	@Override
	public void setErased(boolean erased) {
		isErased = erased;
		Log.i("erasertest", "set iserased " + erased);
	}

	/**
	 * Cross product of (a - c) and (b - c); its sign says on which side of the line through c and
	 * a the point b lies, and zero means collinear.
	 */
	double mult(PointF a, PointF b, PointF c) {
		return (a.x - c.x) * (b.y - c.y) - (b.x - c.x) * (a.y - c.y);
	}

	// 两点相距较远时，按橡皮区域在两点之间切分路径，返回当前点是否已处理
	private boolean inInsertPoints(Region region, float x1, float y1, float x2, float y2,
			ArrayList<CustomPath> paths, int index) {
		// Counts completed loop passes; the tail below attaches the current point and reports it
		// handled only when at least one pass ran.
		int countI = 0;

		// Keeps working while the gap from the previous point (x2,y2) to the current point (x1,y1)
		// exceeds 64 horizontally or 100 vertically. Each pass that does not break moves (x2,y2)
		// forward to a boundary point, shrinking the gap.
		for (; (Math.abs(x1 - x2) > 64) || (Math.abs(y1 - y2) > 100);) {
			Rect rect1 = pointsToRect((int) x2, (int) y2, (int) x1, (int) y1);
			// Stops as soon as the segment's bounding rectangle cannot touch the region.
			if (region.quickReject(rect1)) {
				break;
			}
			CustomPath currentPath = paths.get(paths.size() - 1);
			PointF point1 = new PointF(x2, y2);
			PointF point2 = new PointF(x1, y1);
			// contains1 refers to the current point, contains2 to the previous point (x2,y2).
			boolean contains1 = region.contains((int) x1, (int) y1);
			boolean contains2 = region.contains((int) x2, (int) y2);
			PointF nearPoint = null;
			if (contains1 || contains2) {
				// Previous point inside, current outside. Only while the current piece is still
				// empty, start it at the first sample outside the region along the segment.
				if (!contains1 && contains2) {
					if (currentPath.mPoints.size >> 1 > 0) {
						break;
					}
					if (index > 0) {
						nearPoint = getNearestPoint(point1, point2, region, true, false);
					}
					if (nearPoint != null) {
						currentPath.moveTo(nearPoint.x, nearPoint.y);
						x2 = nearPoint.x;
						y2 = nearPoint.y;
					} else {
						break;
					}
				} else if (contains1 && !contains2) {
					ArrayList<PointF> points = getCpNearestPoints(point1, point2, region);
					// If the segment passes through the region and out again, close the piece at
					// the entry-side sample and open a new piece. The new piece restarts at the
					// exit sample only while that sample is still far from the current point.
					if (currentPath.mPoints.size >> 1 > 0 && points != null && points.size() == 2) {
						if (points.get(0) != null) {
							currentPath.lineTo(points.get(0).x, points.get(0).y);
						}
						paths.add(new CustomPath(mPaint));
						if (points.get(1) != null && ((Math.abs(x1 - points.get(1).x) > 64)
								|| (Math.abs(y1 - points.get(1).y) > 100))) {
							paths.get(paths.size() - 1).moveTo(points.get(1).x, points.get(1).y);
							x2 = points.get(1).x;
							y2 = points.get(1).y;
						} else {
							break;
						}
						points.clear();
					} else {
						// Otherwise end the open piece at the last sample before the region and
						// open an empty piece. The current point is inside, so it is reported
						// handled without being added.
						if (currentPath.mPoints.size >> 1 > 0) {
							if (index > 0) {
								nearPoint = getNearestPoint(point1, point2, region, false, true);
							}
							if (nearPoint != null) {
								currentPath.lineTo(nearPoint.x, nearPoint.y);
							}
							paths.add(new CustomPath(mPaint));
							return true;
						} else {
							break;
						}
					}
				} else if (contains1 && contains2) {
					if (currentPath.mPoints.size >> 1 > 0) {
						break;
					}
					if (index > 0) {
						nearPoint = getNearestPoint(point1, point2, region, true, true);
					}
					if (nearPoint != null && ((Math.abs(x1 - nearPoint.x) > 64) || (Math.abs(y1 - nearPoint.y) > 100))) {
						currentPath.moveTo(nearPoint.x, nearPoint.y);
						x2 = nearPoint.x;
						y2 = nearPoint.y;
					} else {
						break;
					}
				}
			} else { // 两点都不在区域内，检查连线是否穿过区域
				ArrayList<PointF> points = getCpNearestPoints(point1, point2, region);
				// Crossing found: close the piece at the entry-side sample and continue a new
				// piece from the exit sample.
				if (currentPath.mPoints.size >> 1 > 0 && points != null && points.size() == 2) {
					if (points.get(0) != null) {
						currentPath.lineTo(points.get(0).x, points.get(0).y);
					}
					paths.add(new CustomPath(mPaint));
					if (points.get(1) != null) {
						paths.get(paths.size() - 1).moveTo(points.get(1).x, points.get(1).y);
						x2 = points.get(1).x;
						y2 = points.get(1).y;
					}
					points.clear();
				} else {
					break;
				}
			}
			countI++;
		}
		// Example: previous point (0,0), current (200,0), region spanning x 95 to 105. The first
		// pass ends the piece at (90,0), opens a new one at (110,0) and moves (x2,y2) there. The
		// gap of 90 is still above 64, but the rectangle from (110,-1) to (200,1) is rejected, so
		// the loop stops. This tail then curves the new piece to (200,0) and returns true.
		if (countI > 0 && !region.contains((int) x1, (int) y1)) {
			CustomPath currentPath = paths.get(paths.size() - 1);
			if (currentPath.mPoints.size >> 1 > 0) {
				currentPath.quadTo(0, 0, x1, y1, false);
			} else {
				currentPath.moveTo(x1, y1);
			}
			return true;
		}
		return false;
	}

	/**
	 * Two or more points draw the built Path; exactly one point draws a filled circle whose
	 * diameter is the stroke width; no points draws nothing.
	 */
	private void drawCustomPath(Canvas canvas, Paint paint) {
		if (mPoints != null && mPoints.size >> 1 > 1) {
			canvas.drawPath(mElement, paint);
			Log.i("erasertest", "draw end x =" + getPoints().getPoint((getPoints().size >> 1) - 1).x + "  y= "
					+ getPoints().getPoint((getPoints().size >> 1) - 1).y);
		} else {// 是一个点的话画实心园
			if (mPoints != null && mPoints.size >> 1 == 1) {
				Log.i("co_work", " drawCustomPath mPoints.size() = 1");
				// Copies the paint so the round cap and fill style do not change the caller's
				// paint.
				Paint paintPoint = new Paint(paint);
				paintPoint.setStrokeCap(Paint.Cap.ROUND); // 两线以圆角接触
				paintPoint.setStyle(Paint.Style.FILL); // 画笔任何形状实心
				Paint paintWhitePen = new Paint(paintPoint); // 1.5倍宽的白色画笔
				paintWhitePen.setColor(0xFFFFFFFF);
				paintWhitePen.setStrokeWidth(paintPoint.getStrokeWidth() * 1.5f);
				PointF point = new PointF();
				point = this.mPoints.getPoint(0);
				canvas.drawCircle(point.x, point.y, paintPoint.getStrokeWidth() / 2, paintPoint);
			}
		}
	}

	// 沿p1到p2按步长查找：firstcontains为true时返回第一个区域外的点，否则返回进入区域前的最后一个点
	private PointF getNearestPoint(PointF p1, PointF p2, Region region, boolean firstcontains, boolean secondcontains) {
		float currentX, currentY;

		// 算出最小步长
		double distance = Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2));
		// Segments shorter than 10 return null, which callers treat as no boundary point.
		if (distance < 10) {
			return null;// 走原来逻辑
		}
		// Example: a distance of 25 gives step 3, so samples fall at one third, two thirds and the
		// end point; p1 itself is never tested.
		int step = (int) Math.ceil((distance / 10));// 向上取整

		for (int i = 1; i <= step; i++) {
			currentX = p1.x + i * (p2.x - p1.x) / step;
			currentY = p1.y + i * (p2.y - p1.y) / step;
			if (firstcontains && !region.contains((int) currentX, (int) currentY)) {
				return new PointF(currentX, currentY);
			} else if (!firstcontains && region.contains((int) currentX, (int) currentY)) {
				currentX = p1.x + (i - 1) * (p2.x - p1.x) / step;
				currentY = p1.y + (i - 1) * (p2.y - p1.y) / step;
				return new PointF(currentX, currentY);
			}

		}
		// Also null when no sample meets the condition, e.g. walking from inside the region to an
		// end point that is still inside.
		return null;
	}

	/**
	 * Builds a normalized Rect from two corners. An axis with equal coordinates is widened by 1 on
	 * each side, so horizontal or vertical segments still give a rectangle with nonzero width and
	 * height for quickReject.
	 */
	public Rect pointsToRect(int x1, int y1, int x2, int y2) {
		Rect rect = new Rect();
		if (x1 < x2) {
			rect.left = x1;
			rect.right = x2;
		} else if (x1 == x2) {
			rect.left = x1 - 1;
			rect.right = x2 + 1;
		} else {
			rect.left = x2;
			rect.right = x1;
		}
		if (y1 < y2) {
			rect.top = y1;
			rect.bottom = y2;
		} else if (y1 == y2) {
			rect.top = y1 - 1;
			rect.bottom = y2 + 1;
		} else {
			rect.top = y2;
			rect.bottom = y1;
		}

		return rect;
	}

	// 返回进入区域前的最后一个点和离开区域后的第一个点；距离过短返回null，未穿过区域返回空集合
	private ArrayList<PointF> getCpNearestPoints(PointF p1, PointF p2, Region region) {
		float currentX, currentY;
		// before starts at p1, so if the first sample is already inside, p1 itself becomes the
		// entry-side point.
		float beforeX = p1.x, beforeY = p1.y;
		float afterX = p1.x, afterY = p1.y;
		boolean enteredRegion = false, leftRegion = false;
		PointF lastFalsePoint = null, firstFalsePoint = null;
		ArrayList<PointF> returnNearestPoints = new ArrayList<PointF>();

		// 算出最小步长
		double distance = Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2));
		if (distance < 10) {
			return null;// 走原来逻辑
		}
		int step = (int) Math.ceil((distance / 10));// 向上取整

		for (int i = 1; i <= step; i++) {
			currentX = p1.x + i * (p2.x - p1.x) / step;
			currentY = p1.y + i * (p2.y - p1.y) / step;

			// Example: samples 1 and 2 outside, 3 inside, 4 outside give entry-side sample 2 and
			// exit sample 4. The walk stops at the first exit, so later crossings are ignored.
			if (region.contains((int) currentX, (int) currentY)) {
				enteredRegion = true;
			} else if (!enteredRegion) {
				beforeX = currentX;
				beforeY = currentY;
			} else {
				afterX = currentX;
				afterY = currentY;
				leftRegion = true;
			}
			if (leftRegion && enteredRegion) {
				lastFalsePoint = new PointF(afterX, afterY);
				firstFalsePoint = new PointF(beforeX, beforeY);
				break;
			}
		}

		if ((lastFalsePoint != null) && (firstFalsePoint != null)) {
			returnNearestPoints.add(firstFalsePoint);
			returnNearestPoints.add(lastFalsePoint);
		}

		// Empty when the samples never both enter and leave the region; callers check for size 2.
		return returnNearestPoints;
	}

	/**
	 * Index-based variant used by moveEraser. It returns [last sample before entering, first
	 * sample after leaving] for the segment from point start to point end. It returns null if the
	 * segment is shorter than 10, and an empty list unless both points are found.
	 */
	protected ArrayList<PointF> getCpNearestPoints(int start, int end, Region region) {
		float currentX, currentY;
		PointF lastFalsePoint = null, firstFalsePoint = null;
		PointF point1 = null, point2 = null;
		boolean lastFalseFound = false;
		boolean firstFalseFound = false;
		ArrayList<PointF> returnNearestPoints = new ArrayList<PointF>();

		point1 = new PointF(mPoints.getPoint(start).x, mPoints.getPoint(start).y);
		point2 = new PointF(mPoints.getPoint(end).x, mPoints.getPoint(end).y);

		// 算出最小步长
		double distance = Math.sqrt(Math.pow((point2.x - point1.x), 2) + Math.pow((point2.y - point1.y), 2));
		if (distance < 10) {
			return null;// 走原来逻辑
		}
		int step = (int) Math.ceil((distance / 10));// 向上取整

		// Finds the first sample that is outside while its predecessor is inside; for i = 1 the
		// predecessor is the start point itself.
		for (int i = 1; i <= step; i++) {
			currentX = point1.x + i * (point2.x - point1.x) / step;
			currentY = point1.y + i * (point2.y - point1.y) / step;

			if (region.contains((int) (point1.x + (i - 1) * (point2.x - point1.x) / step),
					(int) (point1.y + (i - 1) * (point2.y - point1.y) / step))
					&& !region.contains((int) currentX, (int) currentY)) {
				lastFalsePoint = new PointF(currentX, currentY);
				lastFalseFound = true;// 第一个false顶点
				break;
			}
		}

		// The entry side is searched only when the start point is outside; the sample before the
		// first inside sample is returned.
		for (int i = 1; i <= step; i++) {
			currentX = point1.x + i * (point2.x - point1.x) / step;
			currentY = point1.y + i * (point2.y - point1.y) / step;
			if (!region.contains((int) point1.x, (int) point1.y) && region.contains((int) currentX, (int) currentY)) {
				firstFalsePoint = new PointF(point1.x + (i - 1) * (point2.x - point1.x) / step,
						point1.y + (i - 1) * (point2.y - point1.y) / step);
				firstFalseFound = true;// 第一个false顶点
				break;
			}
		}
		if (lastFalseFound && firstFalseFound && (lastFalsePoint != null) && (firstFalsePoint != null)) {
			returnNearestPoints.add(firstFalsePoint);
			returnNearestPoints.add(lastFalsePoint);
		}
		return returnNearestPoints;
	}

	/**
	 * Empty piece sharing the given paint object; eraser and getSplitedPaths fill such pieces with
	 * moveTo and quadTo.
	 */
	public CustomPath(Paint paint) {
		super(new Path(), paint);
		mPointStatusArray = new ArrayList<PointStatus>();
		mPointStatusArray.clear();
	}

	public CustomPath(PointArray points, Paint paint) {
		// Copies both paint and points, and throws IllegalArgumentException on null or empty
		// input.
		super(new Path(), new Paint(paint));
		mPointStatusArray = new ArrayList<PointStatus>();
		if (points == null || points.size >> 1 <= 0) {
			throw new IllegalArgumentException("no points");
		} else {
			mPoints = new PointArray(points);
			// Statuses are filled only for two or more points, so a single-point path starts with
			// an empty status list, which moveEraser pads.
			if ((mPoints.size >> 1) - 1 > 0) {
				for (int i = 0; i < mPoints.size >> 1; i++) {
					mPointStatusArray.add(PointStatus.normal);
				}
			}
			// rebuildPath appends to the new empty Path; it does not reset the Path itself.
			rebuildPath(mPoints);
		}
	}

	/**
	 * Starts a stroke from a touch point via moveTo, which also seeds the status list.
	 */
	public CustomPath(TouchPoint point, Paint paint) {
		super(new Path(), paint);
		mPointStatusArray = new ArrayList<PointStatus>();
		moveTo(point.x, point.y);
	}

	@Override
	public DisplayElement<Path> clone() {
		// Goes through the copying constructor, so points and paint are new objects and statuses
		// restart as normal. Of the flags, only joinStatus is carried over, and a path without
		// points throws.
		CustomPath path = new CustomPath(mPoints, mPaint);
		path.joinStatus = this.joinStatus;
		return path;
	}

	@Override
	public CustomPath copy(float x, float y) {
		// Returns null when the inherited mRegion or mPoints is null; otherwise returns a new path
		// with every point shifted by (x, y).
		if (mRegion == null || mPoints == null) {
			return null;
		}
		PointArray tmp = new PointArray();
		for (PointF p : mPoints) {
			tmp.addPoint(new PointF(p.x + x, p.y + y));
		}

		return new CustomPath(tmp, mPaint);
	}

	@Override
	public DisplayElement delete() {
		// Returns an empty path that keeps only the action id, with zero bounds.
		CustomPath removedPath = new CustomPath(mPaint);
		removedPath.mActionId = mActionId;
		removedPath.mRegin = new RectF(0, 0, 0, 0);
		return removedPath;
	}

	public void draw(Canvas canvas) {
		drawCustomPath(canvas, mPaint);
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		drawCustomPath(canvas, paint);
	}

	@Override
	protected boolean elementTransform(DisplayElement<Path> element, final CommandMatrix matrix) {
		final CustomPath path = (CustomPath) element;
		// Grows the target's point array when its capacity is below this path's size, so mapPoints
		// can write this path's transformed points into it.
		if (path.mPoints.capacity < mPoints.size) {
			float[] tmp = new float[mPoints.size];
			if (path.mPoints.size > 0) {
				System.arraycopy(path.mPoints.points, 0, tmp, 0, path.mPoints.size);
			}
			path.mPoints.points = tmp;
		}
		matrix.mapPoints(path.mPoints.points, mPoints.points);
		path.mPoints.size = mPoints.size;
		// The Path is cleared first because rebuildPath only appends.
		path.mElement.reset();
		path.rebuildPath(path.mPoints);
		return true;
	}

	/**
	 * Cuts this stroke against the region and returns the surviving pieces as new paths; this
	 * path's own points and Path are left as they are.
	 */
	public ArrayList<CustomPath> eraser(Region region) {
		ArrayList<CustomPath> insertPaths = new ArrayList<CustomPath>();
		insertPaths.add(new CustomPath(mPaint));
		int pointSize = mPoints.size >> 1;
		for (int i = 0; i < pointSize; i++) {
			CustomPath currentPath = insertPaths.get(insertPaths.size() - 1);
			float x1 = mPoints.getPoint(i).x;
			float y1 = mPoints.getPoint(i).y;

			// For the first point the previous point is the point itself, so the gap is zero and
			// inInsertPoints does nothing.
			float x2 = x1, y2 = y1;
			if (i > 0) {
				x2 = mPoints.getPoint(i - 1).x;
				y2 = mPoints.getPoint(i - 1).y;
			}
			// Long gaps are handled there first; when it returns true, the current point has
			// already been attached or dropped.
			if (inInsertPoints(region, x1, y1, x2, y2, insertPaths, i)) {
				continue;
			}
			if (Math.abs(x1 - x2) <= 64 && Math.abs(y1 - y2) <= 100 && region.contains((int) x1, (int) y1)) {
				// 当前点在区域内，结束当前路径
				if (currentPath.mPoints.size >> 1 > 0) {
					PointF nearpoint = null;
					if (i > 0) {
						// Ends the piece at the boundary point found along the segment from the
						// previous point.
						nearpoint = getNearestPoint(i - 1, i, region);
					}
					if (nearpoint != null) {
						currentPath.lineTo(nearpoint.x, nearpoint.y);
						nearpoint = null;
					}
					// A fresh empty piece waits for the next point outside the region.
					insertPaths.add(new CustomPath(mPaint));
				}
			} else if (!region.contains((int) x1, (int) y1)) { // 点不在range内部
				if (currentPath.mPoints.size >> 1 > 0) {
					// forSSE is true only for the stroke's last point, so the final curve ends on
					// that point rather than at a midpoint.
					currentPath.quadTo(0, 0, x1, y1, (i == (mPoints.size >> 1) - 1));
				} else {
					PointF nearPoint = null;
					if (i > 0) {
						// Starting a piece after the region: begin at the boundary sample found
						// from the previous point, then curve to the current point.
						nearPoint = getNearestPoint(i - 1, i, region);
					}
					if (nearPoint != null) {
						currentPath.moveTo(nearPoint.x, nearPoint.y);
						currentPath.quadTo(0, 0, x1, y1, (i == (mPoints.size >> 1) - 1));
						nearPoint = null;
					} else {
						currentPath.moveTo(x1, y1);
					}
				}
			}
		}

		// 将eraser结果为空的path由最后一点区域导致的,去除
		if (insertPaths.get(insertPaths.size() - 1).mPoints.size >> 1 == 0) {
			insertPaths.remove(insertPaths.size() - 1);
		}

		// 去除少于两个点的路径（原路径只有一个点时保留）
		ArrayList<CustomPath> noUseElements = new ArrayList<CustomPath>();
		for (int k = 0; k < insertPaths.size(); k++) {
			CustomPath tmpPath = insertPaths.get(k);
			int tmpPathSize = tmpPath.mPoints.size >> 1;
			// With a single-point source, one-point pieces are kept so a dot survives; otherwise
			// pieces with fewer than two points are dropped.
			if (tmpPath != null && tmpPathSize < 2 && mPoints.size >> 1 != 1) {
				noUseElements.add(tmpPath);
			}
		}
		insertPaths.removeAll(noUseElements);
		noUseElements.clear();
		for (int j = 0; j < insertPaths.size(); j++) {
			CustomPath pathE = insertPaths.get(j);
			Log.i("erasertest", "after eraser x = " + pathE.getPoints().getPoint((pathE.mPoints.size >> 1) - 1).x);
			Log.i("erasertest", "after eraser y = " + pathE.getPoints().getPoint((pathE.mPoints.size >> 1) - 1).y);
			// lineTo ignores targets within 0.5 of the last point, so calling it with a piece's
			// own last point adds no point to that piece.
			pathE.lineTo(pathE.getPoints().getPoint((pathE.mPoints.size >> 1) - 1).x,
					pathE.getPoints().getPoint((pathE.mPoints.size >> 1) - 1).y);
		}
		return insertPaths;
	}

	@Override
	public HashMap<String, Object> getCacheData() {
		// Snapshot holding the pen colour, the stroke width and a copy of the points.
		HashMap<String, Object> datas = new HashMap<String, Object>();
		datas.put("pencolor", mPaint.getColor());// 保存笔迹颜色
		datas.put("pennib", mPaint.getStrokeWidth());// 保存笔迹宽度
		datas.put("points", new PointArray(mPoints));// 保存笔迹集合
		return datas;
	}

	@Override
	public PointArray getPoints() {
		return mPoints;
	}

	@Override
	public boolean getIsSelected() {
		return false;
	}

	@Override
	public DisplayElement select(boolean selected) {
		return null;
	}

	@Override
	public RectF getRegin() {
		// Two or more points use the Path's exact bounds; one point gives a 2 by 2 box around it;
		// with no points the previously stored bounds are returned unchanged.
		if (mPoints.size >> 1 > 1) {
			mElement.computeBounds(mRegin, true);
		} else if (mPoints.size >> 1 == 1) {
			PointF centerPoint = new PointF();
			centerPoint = mPoints.getPoint(0);
			mRegin.left = centerPoint.x - 1.0f;
			mRegin.right = centerPoint.x + 1.0f;
			mRegin.top = centerPoint.y - 1.0f;
			mRegin.bottom = centerPoint.y + 1.0f;
		}
		mRegionChanged = false;
		return mRegin;
	}

	// 按点的擦除状态将路径拆分为多条路径返回
	public ArrayList<CustomPath> getSplitedPaths() {
		// Requires a status entry for every point, as moveEraser leaves them, because get(i) is
		// read for each index.
		ArrayList<CustomPath> insertPaths = new ArrayList<CustomPath>();
		insertPaths.add(new CustomPath(mPaint));
		int pointSize = mPoints.size >> 1;

		// Example: statuses normal, normal, erasered, normal, normal yield pieces [p0,p1] and
		// [p3,p4].
		for (int i = 0; i < pointSize; i++) {
			CustomPath currentPath = insertPaths.get(insertPaths.size() - 1);
			float x1 = mPoints.getPoint(i).x;
			float y1 = mPoints.getPoint(i).y;
			PointStatus currentPointStatue = mPointStatusArray.get(i);
			// Normal points extend the current piece. An erasered point closes a nonempty piece by
			// opening a new empty one, and any further erasered points are skipped.
			if (currentPointStatue != null && currentPointStatue == PointStatus.normal) {
				if (currentPath.mPoints.size >> 1 > 0) {
					currentPath.quadTo(0, 0, x1, y1, false);
				} else {
					currentPath.moveTo(x1, y1);
				}
			} else if (currentPointStatue != null && currentPointStatue == PointStatus.erasered
					&& currentPath.mPoints.size >> 1 > 0) {
				insertPaths.add(new CustomPath(mPaint));
			}
		}
		// 将eraser结果为空的path由最后一点区域导致的,去除
		if (insertPaths.get(insertPaths.size() - 1).mPoints.size >> 1 == 0) {
			insertPaths.remove(insertPaths.size() - 1);
		}
		// 去除少于两个点的路径（原路径只有一个点时保留）
		ArrayList<CustomPath> noUseElements = new ArrayList<CustomPath>();
		for (int j = 0; j < insertPaths.size(); j++) {
			CustomPath pathE = insertPaths.get(j);
			if ((pathE != null) && pathE.mPoints.size >> 1 < 2 && mPoints.size >> 1 != 1) {
				noUseElements.add(pathE);
			}
		}
		insertPaths.removeAll(noUseElements);
		noUseElements.clear();
		return insertPaths;
	}

	public void lineTo(float x, float y) {
		// Requires an existing start point, set by moveTo; otherwise throws.
		if (mPoints.size >> 1 <= 0) {
			throw new IllegalArgumentException("没有点了！！！你崩了！！！");
		}
		PointF lastPoint = mPoints.getPoint((mPoints.size >> 1) - 1);
		float currentX = lastPoint.x;
		float currentY = lastPoint.y;

		float offsetX = Math.abs(x - currentX);
		float offsetY = Math.abs(y - currentY);
		// Moves of 0.5 or less on both axes are dropped, keeping near-duplicate points out of
		// mPoints and the status list.
		if (offsetX > 0.5f || offsetY > 0.5f) {
			mElement.lineTo(x, y);
			mPoints.addPoint(new PointF(x, y));
			mPointStatusArray.add(PointStatus.normal);
		} else {
			Log.i("erasertest", "lineto not contains 2");
		}
	}

	/**
	 * Finds where the segment from point start to point end crosses the region boundary. From an
	 * inside start it returns the first sample outside; from an outside start, the last sample
	 * before the first inside one.
	 */
	protected PointF getNearestPoint(int start, int end, Region region) {
		float currentX, currentY;
		PointF point1 = null;
		PointF point2 = null;
		// Reads both points while holding the monitor of the current mPoints object, as moveEraser
		// does.
		synchronized (mPoints) {
			point1 = new PointF(mPoints.getPoint(start).x, mPoints.getPoint(start).y);
			point2 = new PointF(mPoints.getPoint(end).x, mPoints.getPoint(end).y);
		}
		double distance = Math.sqrt(Math.pow((point2.x - point1.x), 2) + Math.pow((point2.y - point1.y), 2));
		// Null below a length of 10.
		if (distance < 10) {
			return null;// 走原来逻辑
		}
		int step = (int) Math.ceil((distance / 10));
		for (int i = 1; i <= step; i++) {
			currentX = point1.x + i * (point2.x - point1.x) / step;
			currentY = point1.y + i * (point2.y - point1.y) / step;

			if (region.contains((int) point1.x, (int) point1.y) && !region.contains((int) currentX, (int) currentY)) {

				return new PointF(currentX, currentY);
			} else if (!region.contains((int) point1.x, (int) point1.y) && region.contains((int) currentX, (int) currentY)) {

				currentX = point1.x + (i - 1) * (point2.x - point1.x) / step;
				currentY = point1.y + (i - 1) * (point2.y - point1.y) / step;

				return new PointF(currentX, currentY);

			}

		}
		// No crossing sampled: an inside start returns the end point, and an outside start returns
		// the start point itself. Example: start (0,0) outside, end (30,0), region covering x of
		// 25 and above. Samples fall at 10, 20 and 30; 30 is inside, so (20,0) is returned
		// earlier.
		if (region.contains((int) point1.x, (int) point1.y)) {
			return new PointF(point2.x, point2.y);
		}
		return new PointF(point1.x, point1.y);// 最近一个点
	}

	public boolean moveEraser(Region region) { // 返回是否擦除指定区域

		// Rebuilds the point list in one pass. Each point is copied with status normal or
		// erasered, and boundary points are inserted between neighbours where the stroke enters or
		// leaves the region. mPoints and the status list are then replaced together.
		int pointSize = mPoints.size >> 1;
		// Pads statuses so get(i) works for every point, e.g. after the single-point constructor.
		if (mPointStatusArray.size() < pointSize) {
			for (int k = mPointStatusArray.size(); k < mPoints.size >> 1; k++) {
				mPointStatusArray.add(PointStatus.normal);
			}
		}
		PointArray p_newPoints = new PointArray();
		ArrayList<PointStatus> statuses = new ArrayList<PointStatus>();

		for (int i = 0; i < pointSize; i++) {
			float x1 = 0, y1 = 0;
			synchronized (mPoints) {
				x1 = mPoints.getPoint(i).x;
				y1 = mPoints.getPoint(i).y;
			}
			if (mPointStatusArray.get(i) != PointStatus.erasered) {// 当前点slipping/normal
				if (!region.contains((int) x1, (int) y1)) {// 当前点不在区域内，保持normal
					p_newPoints.addPoint(x1, y1);
					mPointStatusArray.set(i, PointStatus.normal);
					// Append-or-overwrite keeps statuses index-aligned with p_newPoints even if
					// addPoint did not grow the array; the same pattern follows every addPoint
					// below.
					if (statuses.size() < p_newPoints.size >> 1) {
						statuses.add(PointStatus.normal);
					} else {
						statuses.set((p_newPoints.size >> 1) - 1, PointStatus.normal);
					}
					if (i < pointSize - 1 && mPointStatusArray.get(i + 1) != PointStatus.erasered) {// 如果此点不是最后一个点,且后边相邻一个点不是erasered状态
						float x2 = 0, y2 = 0;
						synchronized (mPoints) {
							x2 = mPoints.getPoint(i + 1).x;
							y2 = mPoints.getPoint(i + 1).y;
						}
						// Outside to inside: insert the last sample before the region as a normal
						// point.
						if (region.contains((int) x2, (int) y2)) {// 后边相邻点在区域内
							PointF nearPoint = getNearestPoint(i, i + 1, region);

							if ((nearPoint != null)) {
								p_newPoints.addPoint(nearPoint);
								if (statuses.size() < p_newPoints.size >> 1) {
									statuses.add(PointStatus.normal);
								} else {
									statuses.set((p_newPoints.size >> 1) - 1, PointStatus.normal);
								}
							}
						} else if ((Math.abs(x1 - x2) > 64) || (Math.abs(y1 - y2) > 100)) {// 两点距离过大时，检查两点连线是否经过区域
							Rect rect1 = pointsToRect((int) x2, (int) y2, (int) x1, (int) y1);

							if (!region.quickReject(rect1)) {// 最近点之间有chance 经过region
								// Intersects the segment's bounding rectangle with the region,
								// then tests the segment against both diagonals of the resulting
								// bounds as a cheap crossing check before sampling.
								Region nrg = new Region(rect1);

								nrg.op(region, Region.Op.INTERSECT);
								Rect rect2 = nrg.getBounds();

								boolean intr1 = intersect2(new PointF(rect2.left, rect2.top),
										new PointF(rect2.right, rect2.bottom), new PointF(x1, y1), new PointF(x2, y2));
								boolean intr2 = intersect2(new PointF(rect2.left, rect2.bottom),
										new PointF(rect2.right, rect2.top), new PointF(x1, y1), new PointF(x2, y2));
								if (intr1 || intr2) {// 两点连线经过region
									// 最近两点之间存在与橡皮区域相交点
									ArrayList<PointF> points = getCpNearestPoints(i, i + 1, region);
									if (points != null && points.size() == 2) {
										if (points.get(0) != null && points.get(1) != null) {
											p_newPoints.addPoint(points.get(0));
											if (statuses.size() < p_newPoints.size >> 1) {
												statuses.add(PointStatus.normal);
											} else {
												statuses.set((p_newPoints.size >> 1) - 1, PointStatus.normal);
											}

											p_newPoints.addPoint(new PointF(
													(points.get(0).x + points.get(1).x) / 2.0f,
													(points.get(0).y + points.get(1).y) / 2.0f));
											if (statuses.size() < p_newPoints.size >> 1) {
												statuses.add(PointStatus.erasered);
											} else {
												statuses.set((p_newPoints.size >> 1) - 1, PointStatus.erasered);
											}

											p_newPoints.addPoint(points.get(1));
											if (statuses.size() < p_newPoints.size >> 1) {
												statuses.add(PointStatus.normal);
											} else {
												statuses.set((p_newPoints.size >> 1) - 1, PointStatus.normal);
											}
										}
										points.clear();
									}

								}

							}

						}

					}

				} else {// 当前点在region里
					// A point inside the region is kept but marked erasered.
					p_newPoints.addPoint(x1, y1);
					mPointStatusArray.set(i, PointStatus.erasered);
					if (statuses.size() < p_newPoints.size >> 1) {
						statuses.add(PointStatus.erasered);
					} else {
						statuses.set((p_newPoints.size >> 1) - 1, PointStatus.erasered);
					}
					if (i < pointSize - 1 && mPointStatusArray.get(i + 1) != PointStatus.erasered) {// 如果此点不是最后一个点,且后边相邻一个点不是erasered状态
						float x2 = 0, y2 = 0;
						synchronized (mPoints) {
							x2 = mPoints.getPoint(i + 1).x;
							y2 = mPoints.getPoint(i + 1).y;
						}

						// Inside to outside: insert the first sample outside the region as a
						// normal point.
						if (!region.contains((int) x2, (int) y2)) {// 后边相邻点不在region里
							PointF nearPoint = getNearestPoint(i, i + 1, region);// 最近点
							if ((nearPoint != null)) {
								p_newPoints.addPoint(nearPoint);
								if (statuses.size() < p_newPoints.size >> 1) {
									statuses.add(PointStatus.normal);
								} else {
									statuses.set((p_newPoints.size >> 1) - 1, PointStatus.normal);
								}

							}

						}

					}
					isErasered = true;

				}

			} else {
				// Points erased by an earlier call stay erasered and get no boundary search.
				p_newPoints.addPoint(x1, y1);
				mPointStatusArray.set(i, PointStatus.erasered);
				if (statuses.size() < p_newPoints.size >> 1) {
					statuses.add(PointStatus.erasered);
				} else {
					statuses.set((p_newPoints.size >> 1) - 1, PointStatus.erasered);
				}
				isErasered = true;

			}
		}

		// The status list is replaced right after the array, so both again hold one entry per
		// point.
		synchronized (mPoints) {
			mPoints = new PointArray(p_newPoints);
		}
		mPointStatusArray.clear();
		mPointStatusArray.addAll(statuses);

		return isErasered;
	}

	public void moveTo(float x, float y) {
		// Starts a subpath and resets the status list to a single normal entry, so it begins a
		// stroke or piece.
		mElement.moveTo(x, y);
		mPoints.addPoint(new PointF(x, y));
		mPointStatusArray.clear();
		mPointStatusArray.add(PointStatus.normal);
	}

	public void quadTo(float beforePreX, float beforePreY, float x, float y, boolean forSSE) {
		// X2/Y2 为最后一个点，beforeX/beforeY 为最后两点的中点，作为三次贝塞尔曲线的控制点
		float beforeX;
		float beforeY;
		float X2;
		float Y2;
		// The curve's start is the midpoint of the last two points, or the sole point when only
		// one exists.
		if ((mPoints.size >> 1) == 1) {
			X2 = mPoints.getPoint(0).x;
			Y2 = mPoints.getPoint(0).y;
			beforeX = mPoints.getPoint(0).x;
			beforeY = mPoints.getPoint(0).y;
		} else if ((mPoints.size >> 1) > 1) {
			X2 = mPoints.getPoint((mPoints.size >> 1) - 1).x;
			Y2 = mPoints.getPoint((mPoints.size >> 1) - 1).y;
			beforeX = (mPoints.getPoint((mPoints.size >> 1) - 1).x + mPoints.getPoint((mPoints.size >> 1) - 2).x)
					/ 2.0f;
			beforeY = (mPoints.getPoint((mPoints.size >> 1) - 1).y + mPoints.getPoint((mPoints.size >> 1) - 2).y)
					/ 2.0f;
		} else {
			X2 = x;
			Y2 = y;
			beforeX = x;
			beforeY = y;

		}

		// Checked after the setup above, so an empty path still throws before anything is drawn.
		if (mPoints.size >> 1 <= 0) {
			throw new IllegalArgumentException("没有点了！！！你崩了！！！");
		}
		PointF lastPoint = mPoints.getPoint((mPoints.size >> 1) - 1);
		float currentX = lastPoint.x;
		float currentY = lastPoint.y;

		float offsetX = Math.abs(x - currentX);
		float offsetY = Math.abs(y - currentY);
		// Moves under 6 on both axes become straight lines, or are dropped at 0.5 or less.
		if (offsetX < 6.0f && offsetY < 6.0f) {
			if (offsetX > 0.5f || offsetY > 0.5f) {
				mElement.lineTo(x, y);
				mPoints.addPoint(new PointF(x, y));
				mPointStatusArray.add(PointStatus.normal);
			} else {
				Log.i("erasertest", "quadto not contains");
			}
		} else {
			Log.i("erasertest", "quadto not contains 2");
			// Example: last points (0,0) and (10,0), new point (30,0). The curve starts at (5,0),
			// uses controls (5,0) and (10,0), and ends at (20,0), or at (30,0) when forSSE is
			// true. The stored point is (30,0) either way.
			float toX = (currentX + x) / 2.0f, toY = (currentY + y) / 2.0f;

			// Each curve opens its own subpath at the previous midpoint, so the Path is a chain of
			// separate pieces.
			mElement.moveTo(beforeX, beforeY);
			if (forSSE) {
				mElement.cubicTo(beforeX, beforeY, X2, Y2, x, y);// 三次贝塞尔曲线
			} else {
				mElement.cubicTo(beforeX, beforeY, X2, Y2, toX, toY);// 三次贝塞尔曲线
			}
			mPoints.addPoint(new PointF(x, y));
			mPointStatusArray.add(PointStatus.normal);
		}
	}

	protected synchronized void rebuildPath(final PointArray points) {
		// Does nothing for null or empty input. It appends to mElement without resetting it, so
		// callers pass a fresh or reset Path.
		if (points == null || points.size >> 1 <= 0) {
			return;
		}
		float x = 0, y = 0, beforeX = 0, beforeY = 0;
		float toX = 0, toY = 0;
		Iterator<PointF> pointIt = points.iterator();
		PointF pt = pointIt.next();
		x = pt.x;
		y = pt.y;
		beforeX = x;
		beforeY = y;
		mElement.moveTo(pt.x, pt.y);
		while (pointIt.hasNext()) {
			pt = pointIt.next();
			float offsetX = Math.abs(pt.x - x);
			float offsetY = Math.abs(pt.y - y);

			// Same smoothing as quadTo but with a threshold of 3 instead of 6, so a rebuilt path
			// may curve where the live drawing used a straight line.
			if (offsetX < 3.0f && offsetY < 3.0f) {
				if (offsetX > 0.5f || offsetY > 0.5f) {
					mElement.lineTo(pt.x, pt.y);
					beforeX = (pt.x + x) / 2.0f;
					beforeY = (pt.y + y) / 2.0f;
					x = pt.x;
					y = pt.y;
				}
			} else {
				// Example: points (0,0), (20,0), (40,0). The first curve runs from (0,0) and ends
				// at (10,0). The second starts at (10,0) with controls (10,0) and (20,0) and ends
				// at (30,0), and the closing lineTo reaches (40,0).
				toX = (pt.x + x) / 2.0f;
				toY = (pt.y + y) / 2.0f;
				mElement.moveTo(beforeX, beforeY);
				mElement.cubicTo(beforeX, beforeY, x, y, toX, toY);// 三次贝塞尔曲线
				beforeX = toX;
				beforeY = toY;
				x = pt.x;
				y = pt.y;
			}
		}
		// Draws the stretch from the last curve's end, a midpoint, to the last point.
		if (pt != null) {
			mElement.lineTo(pt.x, pt.y);
		}
		mRegionChanged = true;
	}

	@Override
	public void reset() {
		// Keeps the allocated array and only sets the count to zero.
		mPoints.size = 0;
		mRegionChanged = true;
		mElement.reset();
		mPointStatusArray.clear();
	}

	public void setIsDelPath(boolean isDelPath) {
		this.isDelPath = isDelPath;
	}

	public void setIsEndJoined(boolean isEndJoined) {
		this.isEndJoined = isEndJoined;
	}

	public void setJoinStatus(int joinStatus) {
		this.joinStatus = joinStatus;
	}

}
