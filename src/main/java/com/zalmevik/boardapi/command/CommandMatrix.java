/*
 * A Matrix that also keeps mPaintMatrix, which receives only scale factors, plus a scalar mScale.
 * Every scale call is mirrored into mPaintMatrix without its pivot, and concatenating with another
 * CommandMatrix also combines the paint matrices. mScale changes only through the four-argument
 * setScale, postConcat, and invert, which writes into the target.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Matrix;

public class CommandMatrix extends Matrix {
    Matrix mPaintMatrix;
    /**
     * Starts at 1. The four-argument setScale sets it to sx, and postConcat multiplies it.
     */
    float mScale = 1.0f;
    public CommandMatrix() {
        mPaintMatrix = new Matrix();
    }

    public CommandMatrix(CommandMatrix m) {
        super(m);
        mPaintMatrix = new Matrix(m.mPaintMatrix);
        mScale = m.mScale;
    }

    @Override
    public boolean equals(Object obj) {
        // Both the paint matrices and the base matrices must match; mScale is not compared.
        if (obj instanceof CommandMatrix) {
            CommandMatrix m = (CommandMatrix) obj;
            if(mPaintMatrix.equals(m.mPaintMatrix)) {
                return super.equals(obj);
            }
        }
        return false;
    }

    @Override
    public boolean invert(Matrix inverse) {
        // The reciprocal is written only when mScale is not 1, so 2 becomes 0.5. When it is 1, the
        // target keeps its own mScale.
        if (inverse instanceof CommandMatrix) {
            CommandMatrix m = (CommandMatrix) inverse;
            if(mScale != 1.0f){
                m.mScale = 1.0f / mScale;
            }
            mPaintMatrix.invert(m.mPaintMatrix);
        }

        return super.invert(inverse);
    }

    @Override
    public boolean postConcat(Matrix other) {
        if (other instanceof CommandMatrix) {
            CommandMatrix m = (CommandMatrix) other;
            // For example, 2 combined with 1.5 gives 3.
            if(m.mScale != 1.0f){
                mScale *= m.mScale;
            }
            mPaintMatrix.postConcat(m.mPaintMatrix);
        }

        return super.postConcat(other);
    }

    @Override
    public boolean postScale(float sx, float sy) {
        mPaintMatrix.postScale(sx, sy);
        return super.postScale(sx, sy);
    }

    @Override
    public boolean postScale(float sx, float sy, float px, float py) {
        // The pivot is dropped, so mPaintMatrix stays a pure scale about the origin.
        mPaintMatrix.postScale(sx, sy);
        return super.postScale(sx, sy, px, py);
    }

    @Override
    public boolean preConcat(Matrix other) {
        if (other instanceof CommandMatrix) {
            CommandMatrix m = (CommandMatrix) other;
            // preConcat leaves mScale unchanged.
            mPaintMatrix.preConcat(m.mPaintMatrix);
        }

        return super.preConcat(other);
    }

    @Override
    public boolean preScale(float sx, float sy) {
        mPaintMatrix.preScale(sx, sy);
        return super.preScale(sx, sy);
    }

    @Override
    public boolean preScale(float sx, float sy, float px, float py) {
        mPaintMatrix.preScale(sx, sy);
        return super.preScale(sx, sy, px, py);
    }

    @Override
    public void setScale(float sx, float sy) {
        // The two-argument form leaves mScale unchanged.
        super.setScale(sx, sy);
        mPaintMatrix.setScale(sx, sy);
    }

    @Override
    public void setScale(float sx, float sy, float px, float py) {
        mScale = sx;
        super.setScale(sx, sy, px, py);
        mPaintMatrix.setScale(sx, sy);
    }

    @Override
    public String toString() {
        return super.toString() + "; PaintMatrix:"+mPaintMatrix.toString();
    }

}
