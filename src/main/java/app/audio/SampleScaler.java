package app.audio;

/**
 * Forwards each value as factors[index] * value + sum.
 */
public class SampleScaler implements FloatSink {

    public float[] factors;

    public FloatSink target;

    /**index of the scale factor; the elements before it are summed*/
    public int index;

    /**sum of all elements before index*/
    public float sum;

    public SampleScaler(float[] factors, FloatSink target) {
        this.factors = factors;
        this.target = target;
    }

    /**
     * Call this before accept. The index must be below the array length. For example, {1,2,3} with
     * index 2 gives sum 3 and factor 3.
     */
    public void sumPrefix(int index) {
        sum = 0;
        this.index = index;
        for (int i = 0; i < index; i++)
            sum += factors[i];
    }

    @Override
    public void accept(float value) {
        if (target != null)
            target.accept(factors[index] * value + sum);
    }

    /**
     * @param target receiver of the scaled values
     */
    public void setTarget(FloatSink target) {
        this.target = target;
    }
}
