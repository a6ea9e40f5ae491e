package com.belrebex.mapproxy.poicheck;

/**
 * 編集距離計算
 */
public class EditDistance
{
    public static int  MAX_THREHOD  = 1000;

    private static int costOfDeletingSourceCharacter    = 95;
    private static int costOfInsertingSourceCharacter   = 95;
    private static int costOfSubstitutingLetters        = 100;
    private static int costOfSwappingLetters            = 90;
    private static int costOfChangingCase               = 10;

    /**
     * Weighted edit distance: deletions and insertions cost 95, substitutions 100, swaps of
     * adjacent letters 90, and case-only changes 10.
     */
    public static final int getDistance(String s, String t)
    {
        int n = s.length()+1;
        int m = t.length()+1;
        int d[][] = new int[n][m]; // matrix

        d[0][0] = 0;

        // Column 0 charges each leading source character at the insert cost, so d[2][0] is 190.
        for (int i=1; i!=n; i++)
            d[i][0] = d[i-1][0] + costOfInsertingSourceCharacter;

        for (int j=1; j!=m; j++)
            d[0][j] = d[0][j-1] + costOfDeletingSourceCharacter;

        // The leading space makes charAt(i) line up with matrix row i and column j, which start at
        // 1.
        s = new StringBuffer().append(" ").append(s).toString();
        t = new StringBuffer().append(" ").append(t).toString();

        for (int i=1; i!=n; i++)
        {
            char ch1 = s.charAt(i);
            for (int j=1; j!=m; j++)
            {
                char ch2 = t.charAt(j);

                if (ch1==ch2)
                {
                    d[i][j] = d[i-1][j-1];
                }
                else
                {
                    int substitution, swapping, deleting, inserting, changingCase;

                    // Calculate the cost of substitution.
                    substitution = d[i-1][j-1] + costOfSubstitutingLetters;

                    // Calculate the cost of swapping.
                    boolean bTransposable = false;

                    char ch3, ch4;

                    // A swap needs a previous character in both strings, so i and j must exceed 1
                    // to keep d[i-2][j-2] in range.
                    if ((i!=1) && (j!=1))
                    {
                        ch3 = s.charAt(i-1);
                        ch4 = t.charAt(j-1);
                        bTransposable = (ch1==ch4) && (ch2==ch3);
                    }

                    // Integer.MAX_VALUE marks "not available" and is never added to, so it cannot
                    // overflow.
                    swapping = Integer.MAX_VALUE;
                    if (bTransposable)
                        swapping = d[i-2][j-2] + costOfSwappingLetters;

                    // Calculate the cost of deleting the source character.
                    deleting = d[i][j-1] + costOfDeletingSourceCharacter;

                    // Calculate the cost of inserting the target character.
                    inserting = d[i-1][j] + costOfInsertingSourceCharacter;

                    // Calculate the cost of changing case.
                    changingCase = Integer.MAX_VALUE;
                    // Only reached when the characters differ, so "a" against "A" costs 10 instead
                    // of 100.
                    if (Character.toUpperCase(ch1)==Character.toUpperCase(ch2))
                        changingCase = d[i-1][j-1] + costOfChangingCase;

                    // Choose the cheapest edit.
                    d[i][j] = minimum(substitution, swapping, deleting, inserting, changingCase);
                }
            }
        }
        // Report the distance: the last column of the final row is the
        // distance over the whole string. But we want the distance over
        // the string up to the rightmost character of either string, so
        // we choose the minimum distance in the final row.

        int iMin = d[n-1][m-1];

        // Taking the row minimum makes trailing characters of t free, so "Main" against "Main St"
        // gives 0.
        for (int j=0; j<m; j++)
        {
            if (iMin>d[n-1][j])
                iMin = d[n-1][j];
        }
        return iMin;
    }

    /**
     * s and t are unpadded here, so header characters are read at index minus one. Cells are
     * right-aligned to width 4, and values with more than four digits get no padding.
     */
    private static String dumpMatrix(String s, String t, int[][] d)
    {
        StringBuffer buf = new StringBuffer("");
        int n = d.length;
        int m = d[0].length;
        for (int i=0; i<n+1; i++)
        {
            for (int j=0; j<m+1; j++)
            {
                if ((i==0)&&(j==0))             buf.append("\n ");
                else if (i==0)                  buf.append("|   ").append(t.charAt(j-1));
                else if (j==0)                  buf.append(s.charAt(i-1));
                else
                {
                    String s1 = Integer.toString(d[i-1][j-1]);
                    int k = 4 - s1.length();
                    buf.append("|");
                    for (int l=0; l<k; l++)
                        buf.append(' ');

                    buf.append(s1);
                }
            }
            buf.append('\n');
        }

        return buf.toString();
    }

    /**
     * Returns the smallest of the five candidate costs.
     */
    private static int minimum(int i, int j, int k, int l, int m)
    {
        int n = i;

        if (j<n) n = j;
        if (k<n) n = k;
        if (l<n) n = l;
        if (m<n) n = m;

        return n;
    }
}
