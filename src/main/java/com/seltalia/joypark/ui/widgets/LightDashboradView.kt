/*
 * Draws a speed dial made of a grey 240° arc with labelled ticks, a blue triangular pointer with a
 * hub circle, and a blue arc filled up to the current value. setVelocity stores a value within
 * mMin..mMax and requests a redraw. onMeasure derives the radius, centre, arc boxes and pointer
 * length from the width, so it must run before onDraw. onDraw turns the value into an angle and
 * uses getCoordinatePoint to place the labels and the pointer. The label strings are fixed and
 * spaced evenly by angle, whatever mMin and mMax are.
 */
package com.seltalia.joypark.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import java.util.Locale

private val TAG = LightDashboradView::class.java.simpleName

/**
 * 速度仪表盘
 */
class LightDashboradView : View {

    // 绘制圆弧、刻度值和指示器的画笔
    private lateinit var mPaint: Paint

    //使用path绘制指示器
    private lateinit var mPath: Path

    // 控件的半径，当前刻度值
    private var mRadius: Int = 0
    /**
     * Current dial value; setVelocity changes it only to values within mMin..mMax.
     */
    private var mVelocity: Int = 0
    private var mSpeed: Float = 0f
    private var mReadSpeed: Float = 0f
    private var mReadSpeedStr: String = "KB/s"

    //圆弧线宽基准
    private var mStrokeWidth: Float = 0f

    // 控件四周的空白
    private var mPadding: Int = 0

    //dp和sp转px
    private fun dp2px(dp: Int): Int {
        // Uses the system display metrics, not the view's context, and truncates: 3 dp at density
        // 2.75 is 8.25, which becomes 8 px.
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()
    }

    private fun sp2px(sp: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), metrics).toInt()
    }

    // 外层弧所在的矩形区域
    private lateinit var mRectFArc: RectF
    // 内层弧所在的矩形区域
    private lateinit var mRectFInnerArc: RectF
    // 刻度值文字所在的矩形
    private lateinit var mRectText: Rect

    // 刻度线 和刻度值 的长度
    private var mLength1: Int = 0
    private var mLength2: Int = 0

    // 圆心 x 坐标
    private var mCenterX: Float = 0f
    // 圆心 y 坐标
    private var mCenterY: Float = 0f

    // 上下文
    private lateinit var mContext: Context
    // 指示器长度
    private var mPLRadius: Int = 0
    // 指示器短矩形长
    private var mPSRadius: Int = 0

    // 开始弧的角度, 扫过的角度, 最小刻度值 ,最大刻度值, 大刻度线区间, 小刻度线区间 ,刻度头部的Text
    private var mStartAngle = 150.0f
    /**
     * Canvas angles start at the right and grow clockwise, so 150° plus a 240° sweep runs from the
     * lower left over the top to the lower right at 390°, which is 30°.
     */
    private var mSweepAngle = 240.0f
    private var mMin = 0
    private var mMax = 100
    /**
     * Number of big divisions: mSection + 1 ticks and labels are drawn, so mTexts needs mSection +
     * 1 entries (9 here).
     */
    private var mSection = 8
    private var mPortion = 4
    private var mHeaderText: String = ""

    private lateinit var mTexts: Array<String?>

    constructor(ctx: Context) : this(ctx, null)

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        mContext = context
        mStrokeWidth = dp2px(3).toFloat()
        // Tick length includes one stroke width, and labels sit 8 dp further in; at density 2 that
        // is 30 + 6 = 36 px for ticks and 52 px for labels.
        mLength1 = (dp2px(15) + mStrokeWidth).toInt()
        mLength2 = mLength1 + dp2px(8)
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mRectFArc = RectF()
        mPath = Path()
        mRectFInnerArc = RectF()
        mRectText = Rect()
        mTexts = arrayOf("0", "1", "2", "5", "10", "20", "50", "80", "100")
    }

    // 设置当前刻度值
    fun setVelocity(velocity: Int, readSpeed: Float) {
        // readSpeed is divided by 1024 and rounded to two decimals. Locale.US keeps '.' as the
        // separator so toFloat can parse it: 2048 gives "2.00", then 2.0 with the unit Mb/s. At
        // 1024 or below, the raw value is kept with Kb/s.
        val twoDecimals = String.format(Locale.US, "%.2f", readSpeed / 1024)
        mSpeed = twoDecimals.toFloat()
        if (readSpeed > 1024) {
            mReadSpeed = mSpeed
            mReadSpeedStr = "Mb/s"
        } else {
            mReadSpeed = readSpeed
            mReadSpeedStr = "Kb/s"
        }
        // A value equal to the current one, or outside the range, causes no redraw; postInvalidate
        // may be called from a non-UI thread.
        if (mVelocity != velocity) //只有值改变时才进行重绘
        {
            if (velocity in mMin..mMax) //需要绘制的刻度在规定的范围内
            {
                mVelocity = velocity
                postInvalidate()
            }
        }
    }

    fun getVelocity(): Int {
        return mVelocity
    }

    fun getmMax(): Int {
        return mMax
    }

    fun getmPortion(): Int {
        return mPortion
    }

    fun getmSection(): Int {
        return mSection
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 取四个padding的最大值作为控件的padding
        mPadding = paddingLeft.coerceAtLeast(paddingTop).coerceAtLeast(paddingRight.coerceAtLeast(paddingBottom))
        setPadding(mPadding, mPadding, mPadding, mPadding)
        // Asks for 230 dp; resolveSize takes an EXACTLY width as given and caps the request at an
        // AT_MOST limit.
        val width = View.resolveSize(dp2px(230), widthMeasureSpec)
        // Leaves room for the padding and one stroke per side: width 600, padding 10 and stroke 6
        // give (600 - 20 - 12) / 2 = 284.
        mRadius = ((width - mPadding * 2 - mStrokeWidth * 2) / 2).toInt()
        mCenterX = width / 2.0f
        // Both centre coordinates come from the width: the dial lies in a square of side
        // width. They are set first, because the height below is measured from the centre.
        mCenterY = width / 2.0f
        // 高度取到圆弧起点的纵坐标为止
        setMeasuredDimension(width, (getCoordinatePoint(mRadius, mStartAngle)[1] + mStrokeWidth * 2 + 20).toInt())
        // The box is a square built from measuredWidth on both axes, inset by the padding plus
        // three strokes, so the shorter height does not squash the arc.
        mRectFArc.set(
            paddingLeft + mStrokeWidth * 3,
            paddingTop + mStrokeWidth * 3,
            measuredWidth - paddingRight - mStrokeWidth * 3,
            measuredWidth - paddingBottom - mStrokeWidth * 3
        )
        mPaint.textSize = sp2px(14).toFloat()
        // The bounds of "0" at 14 sp fill mRectText, whose height later offsets the labels and
        // insets the inner box.
        mPaint.getTextBounds("0", 0, 1, mRectText)
        mRectFInnerArc.set(
            (paddingLeft + mLength2 + mRectText.height() + dp2px(30)).toFloat(),
            (paddingTop + mLength2 + mRectText.height() + dp2px(30)).toFloat(),
            (measuredWidth - paddingRight - mLength2 - mRectText.height() - dp2px(30)).toFloat(),
            (measuredWidth - paddingBottom - mLength2 - mRectText.height() - dp2px(30)).toFloat()
        )
        mPLRadius = mRadius - dp2px(40)
        mPSRadius = dp2px(23)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        //先绘制外层的大圆弧
        mPaint.style = Paint.Style.STROKE

        //设置画笔的宽度，既 外层圆弧的宽度
        mPaint.strokeWidth = mStrokeWidth * 4
        mPaint.color = Color.parseColor("#E2E2E2")
        canvas.drawArc(mRectFArc, mStartAngle, mSweepAngle, false, mPaint)
        //绘制弧上对应的刻度值线
        //为了把0度置于最左侧，应该减去180度

        //画刻度线
        val lineXPoint1 = (mPadding + mStrokeWidth + mRadius * (1 - Math.cos(Math.toRadians((mStartAngle - 180).toDouble())))).toFloat()
        val lineYPoint1 = (mPadding + mStrokeWidth + mRadius * (1 - Math.sin(Math.toRadians((mStartAngle - 180).toDouble())))).toFloat()

        //计算第二个点的开始坐标  这个坐标是不变的
        val lineXPoint2 = (mPadding + mStrokeWidth + mRadius - (mRadius - mLength1) * Math.cos(Math.toRadians((mStartAngle - 180).toDouble()))).toFloat()
        val lineYPoint2 = (mPadding + mStrokeWidth + mRadius - (mRadius - mLength1) * Math.sin(Math.toRadians((mStartAngle - 180).toDouble()))).toFloat()

        canvas.save()      //save当前的画布
        mPaint.strokeWidth = mStrokeWidth

        //画第一条刻线
        mPaint.color = Color.parseColor("#E2E2E2")

        canvas.drawLine(lineXPoint1, lineYPoint1, lineXPoint2, lineYPoint2, mPaint)

        //绘制所有的刻度线
        val angle = mSweepAngle / mSection
        for (i in 0 until mSection) {
            canvas.rotate(angle, mCenterX, mCenterY) //旋转画布
            canvas.drawLine(lineXPoint1, lineYPoint1, lineXPoint2, lineYPoint2, mPaint)
        }

        // Restoring here stops the rotation from affecting the labels and the pointer drawn below.
        canvas.restore() //绘制完刻度线 恢复画布
        //绘制完大刻度线,开始绘制刻度线上的刻度值

        //初始化画笔初始参数
        mPaint.textSize = sp2px(14).toFloat()
        mPaint.style = Paint.Style.FILL
        mPaint.color = Color.parseColor("#E2E2E2")
        //遍历刻度值并绘制对应值
        val sectionAngle = mSweepAngle / mSection

        for (i in 0..mSection) {
            // Label angles run 150°, 180°, … up to 390° in 30° steps.
            val labelAngle = mStartAngle + sectionAngle * i
            //计算坐标点
            val points = getCoordinatePoint(mRadius - mLength2, labelAngle)

            // Applying % 360 turns 390° into 30°. The results: 150°, 180° and 210° are LEFT, so
            // the text extends toward the centre; 240° to 300° are CENTER; 330°, 0° and 30° are
            // RIGHT.
            val wrappedAngle = labelAngle % 360
            //根据所在角度设置画笔对齐方式
            if (wrappedAngle > 135 && wrappedAngle < 225) {
                mPaint.textAlign = Paint.Align.LEFT
            } else if (wrappedAngle >= 0 && wrappedAngle < 45) {
                mPaint.textAlign = Paint.Align.RIGHT
            } else if (wrappedAngle > 315 && wrappedAngle <= 360) {
                mPaint.textAlign = Paint.Align.RIGHT
            } else {
                mPaint.textAlign = Paint.Align.CENTER
            }

            //设置了头部文字时，用头部文字测量文字所在矩形
            val textHeight: Int
            if (!TextUtils.isEmpty(mHeaderText)) {
                mPaint.getTextBounds(mHeaderText, 0, mTexts[i]!!.length, mRectText)
            }

            // Without a header text, mRectText still holds the height of "0" from onMeasure.
            textHeight = mRectText.height()

            // Labels 2 to 6 (210°–330°), near the top, hang a full text height below their point.
            // Index 3 (240°) is also nudged right by half a height, and index 5 (300°) left.
            // Labels 0, 1, 7 and 8 are lowered by half a height.
            if (i > 1 && i < mSection - 1) {
                if (i == 3) {
                    canvas.drawText(mTexts[i]!!, points[0] + textHeight / 2, points[1] + textHeight, mPaint)
                } else if (i == mSection - 3) {
                    canvas.drawText(mTexts[i]!!, points[0] - textHeight / 2, points[1] + textHeight, mPaint)
                } else {
                    canvas.drawText(mTexts[i]!!, points[0], points[1] + textHeight, mPaint)
                }
            } else {
                canvas.drawText(mTexts[i]!!, points[0], points[1] + textHeight / 2, mPaint)
            }

        }
        //绘制指针
        mPaint.color = Color.parseColor("#E2E2E2")
        mPaint.style = Paint.Style.FILL
        // The value maps linearly to an angle: 150 + 240 × (50 - 0) / 100 = 270° for a value of
        // 50, pointing straight up.
        val targetAngle = mStartAngle + (mSweepAngle * (mVelocity - mMin)) / (mMax - mMin)

        //绘制三角形指示器
        val baseDistance = (dp2px(18))
        mPath.reset()
        val tipPoint = getCoordinatePoint(mPLRadius, targetAngle)
        mPath.moveTo(tipPoint[0], tipPoint[1])
        val baseStartPoint = getCoordinatePoint(baseDistance, targetAngle - 90)
        mPath.lineTo(baseStartPoint[0], baseStartPoint[1])
        val baseEndPoint = getCoordinatePoint(baseDistance, targetAngle + 90)
        mPath.lineTo(baseEndPoint[0], baseEndPoint[1])
        mPath.close()
        mPaint.color = Color.parseColor("#0097F7")
        canvas.drawPath(mPath, mPaint)

        // The 24 dp hub is drawn after the triangle and covers its base corners, which lie 18 dp
        // out.
        canvas.drawCircle(mCenterX, mCenterY, dp2px(24).toFloat(), mPaint)//绘制圆心处的圆

        mPaint.setStyle(Paint.Style.STROKE)
        //设置画笔的宽度，既 外层圆弧的宽度
        mPaint.strokeWidth = mStrokeWidth * 4
        mPaint.color = Color.parseColor("#0097F7")
        // The blue arc uses the grey arc's box and width and sweeps 240 × 50 / 100 = 120° for a
        // value of 50.
        canvas.drawArc(
            mRectFArc,
            mStartAngle,
            mSweepAngle * (mVelocity - mMin) / (mMax - mMin),
            false,
            mPaint
        )
    }

    /**
     * 根据圆的半径 和 所在的角度 ，计算圆上点的坐标
     */
    fun getCoordinatePoint(radius: Int, angle: Float): Array<Float> {
        // Returns [x, y] with y growing downward, so angles run clockwise from the right, as
        // canvas arcs do. Each branch folds the angle to an acute one and picks the signs. The
        // results match cos and sin of the full angle, and the last branch handles any leftover
        // angle. For example, 390° gives 360 - 390 = -30°, so x = cx + 0.866r and y = cy + 0.5r,
        // the same point as 30°.
        val point = arrayOf(0f, 0f)

        var radian: Double

        radian = Math.toRadians(angle.toDouble())
        if (angle < 90) {
            point[0] = (mCenterX + Math.cos(radian) * radius).toFloat()
            point[1] = (mCenterY + Math.sin(radian) * radius).toFloat()
        } else if (angle == 90f) {
            point[0] = mCenterX
            point[1] = (mCenterY + radius).toFloat()
        } else if (angle > 90 && angle < 180) {
            radian = Math.PI * (180 - angle) / 180.0
            point[0] = (mCenterX - Math.cos(radian) * radius).toFloat()
            point[1] = (mCenterY + Math.sin(radian) * radius).toFloat()
        } else if (angle == 180f) {
            point[0] = mCenterX - radius
            point[1] = mCenterY
        } else if (angle > 180 && angle < 270) {
            radian = Math.PI * (angle - 180) / 180.0
            point[0] = (mCenterX - Math.cos(radian) * radius).toFloat()
            point[1] = (mCenterY - Math.sin(radian) * radius).toFloat()
        } else if (angle == 270f) {
            point[0] = mCenterX
            point[1] = mCenterY - radius
        } else {
            radian = Math.PI * (360 - angle) / 180.0
            point[0] = (mCenterX + Math.cos(radian) * radius).toFloat()
            point[1] = (mCenterY - Math.sin(radian) * radius).toFloat()
        }

        return point
    }
}
