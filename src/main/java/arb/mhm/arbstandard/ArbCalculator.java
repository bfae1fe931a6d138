/*
 * Evaluates a calculator expression by rewriting its text until one number remains; it also keeps
 * a memory sum and converts a field between number bases. getOperation or execute store the angle
 * and number modes and call getResult. getResult uppercases the text, strips spaces, rewrites
 * binary or hex as decimal, validates with checkError, substitutes ANS and pi, and inserts implied
 * "*" signs. Each innermost bracket, then the rest, goes through executeNumber, whose handlers run
 * in a fixed order, each splicing a decimal result over an operator and its operands. isError
 * halts every later step, and processCount with processLength map an error index back to the typed
 * text for the focus callback.
 */
package arb.mhm.arbstandard;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbCalculator {
    /**
     * Supplies the resource strings for the pi and root symbols that getResult, executSqrt0 and
     * executSqrt3 look for; getResult reads from it on every non-empty expression.
     */
    public ArbCompatActivity act;

    /**
     * Same double value as Math.PI; it replaces PI and the pi symbol in expressions.
     */
    private final double pi = 3.141592653589793;
    /**
     * One full turn, 2π; the trig handlers convert degrees as X*radians/360 and gradians as
     * X*radians/400.
     */
    private final double radians = pi * 2;

    /**
     * Short codes passed to addMes on failure; ErrorShow04, 05, 06, 07 and 38 are also returned
     * directly as the result text.
     */
    private final String ErrorShow01 = "Error:01";
    private final String ErrorShow02 = "Error:02";
    private final String ErrorShow04 = "Error:04";
    private final String ErrorShow05 = "Error:05";
    private final String ErrorShow06 = "Error:06";
    private final String ErrorShow07 = "Error:07";
    private final String ErrorShow10 = "Error:10";
    private final String ErrorShow11 = "Error:11";
    private final String ErrorShow12 = "Error:12";
    private final String ErrorShow13 = "Error:13";
    private final String ErrorShow14 = "Error:14";
    private final String ErrorShow15 = "Error:15";
    private final String ErrorShow16 = "Error:16";
    private final String ErrorShow17 = "Error:17";
    private final String ErrorShow18 = "Error:18";
    private final String ErrorShow19 = "Error:19";
    private final String ErrorShow20 = "Error:20";
    private final String ErrorShow21 = "Error:21";
    private final String ErrorShow22 = "Error:22";
    private final String ErrorShow23 = "Error:23";
    private final String ErrorShow24 = "Error:24";
    private final String ErrorShow25 = "Error:25";
    private final String ErrorShow26 = "Error:26";
    private final String ErrorShow27 = "Error:27";
    private final String ErrorShow28 = "Error:28";
    private final String ErrorShow29 = "Error:29";
    private final String ErrorShow30 = "Error:30";
    private final String ErrorShow31 = "Error:31";
    private final String ErrorShow32 = "Error:32";
    private final String ErrorShow33 = "Error:33";
    private final String ErrorShow35 = "Error:35";
    private final String ErrorShow36 = "Error:36";
    private final String ErrorShow38 = "Error:38";

    /**
     * Longer messages returned as the result when a handler finds an operand missing; checkError
     * appends the offending text in quotes to errorShow01 and errorShow11.
     */
    private final String errorShow01 = "Error: ";
    private final String errorShow02 = "Error: before null '!'";
    private final String errorShow10 = "Error: after null 'sqrt'";
    private final String errorShow11 = "Error: ";
    private final String errorShow12 = "Error: before null '/'";
    private final String errorShow13 = "Error: after null '/'";

    private final String errorShow14 = "Error: before null '*'";
    private final String errorShow15 = "Error: after null '*'";
    private final String errorShow16 = "Error: before null '-'";
    private final String errorShow17 = "Error: after null '-'";
    private final String errorShow18 = "Error: before null '+'";
    private final String errorShow19 = "Error: after null '+'";
    private final String errorShow20 = "Error: count '('";
    private final String errorShow21 = "Error: count ')'";
    private final String errorShow22 = "Error: before null '^'";
    private final String errorShow23 = "Error: after null '^'";
    private final String errorShow24 = "Error: after null 'sin'";
    private final String errorShow25 = "Error: after null 'cos'";

    private final String errorShow26 = "Error: after null 'tan'";
    private final String errorShow27 = "Error: after null 'ctan'";
    private final String errorShow28 = "Error: after null 'tanh'";
    private final String errorShow29 = "Error: after null 'ctanh'";
    private final String errorShow30 = "Error: after null 'cosh'";
    private final String errorShow31 = "Error: after null 'abs'";
    private final String errorShow32 = "Error: after null 'sinh'";
    private final String errorShow33 = "Error: after null 'sqrt'";
    private final String errorShow35 = "Error: before null '~'";
    private final String errorShow36 = "Error: after null '~'";

    /**
     * Result of the last getResult call, error text included; it replaces ANS in the next
     * expression.
     */
    public String answer = "";

    /**
     * Set by any failing step and tested before each step of executeNumber and each bracket pass.
     */
    public boolean isError = false;
    /**
     * Output of getOperation; when evaluation fails without throwing, it holds an error message
     * rather than an empty string.
     */
    public String ReturnOperation = "";

    /**
     * SIN, COS, TAN and CTAN convert DEG and GRAD angles to radians and use RAD values as given;
     * the hyperbolic functions ignore the setting.
     */
    public enum AngleType {DEG, RAD, GRAD};
    /**
     * BIN and HEX input digits are rewritten to decimal before evaluation, and the result is
     * converted back through an int; DEC results go through roundAnswer, and OCT gets neither
     * step.
     */
    public enum NumberType {DEC, HEX, BIN, OCT};

    /**
     * Written by execute; mPlus and mMinus call getResult directly, so they use whatever execute
     * stored last, or null before any execute call.
     */
    private AngleType angleType;
    private NumberType numberType;
    /**
     * Adjacent operator pairs that checkError rejects; none ends in "-", so "4*-2" passes with the
     * minus taken as a sign.
     */
    private String[] error1 = new String[] {"++", "+*", "+/", "+/", "+%", "-+", "-*", "-/", "-/", "-%", "/+", "/*", "//", "/%", "/%", "*+", "**", "*/","*/", "*%", "%%"};
    /**
     * Single characters that are rejected when they make up the whole expression.
     */
    private String[] error2 = new String[] {"+", "-", "/", "*", "%", "(", ")"};

    /**
     * Length of the trimmed typed text; it stays fixed for one evaluation.
     */
    private int processCount = 0;
    /**
     * Current length of the working text: each rewrite adds its change in length and each bracket
     * pass subtracts 2, so processCount - processLength is how far indexes have shifted.
     */
    private int processLength = 0;

    /**
     * Memory totals kept apart; the shown memory value is holdPlusM - holdMinusM.
     */
    private double holdPlusM = 0;
    private double holdMinusM = 0;

    public ArbCalculator(ArbCompatActivity act)
    {
        this.act = act;
    }

    public void addMes(String Mes)
    {
        ArbGlobal.addMes(Mes);
    }

    /**
     * Always evaluates in degrees and decimal. It returns false only when an exception escapes; a
     * calculation error returns true with the message in ReturnOperation, so callers must check
     * isError as well.
     */
    public boolean getOperation(String Operation) {
        try {
            this.ReturnOperation = this.execute(Operation, AngleType.DEG, NumberType.DEC);
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard097", ex);
            this.ReturnOperation = "";
            return false;
        }
    }

    /**
     * The modes are kept in fields because the trig handlers and getResult's base conversion read
     * them there instead of taking parameters.
     */
    public String execute(String Operation, AngleType angleType, NumberType numberType)
    {
        this.angleType = angleType;
        this.numberType = numberType;
        String s;
        s = getResult(Operation);
        return s;
    }

    /**
     * Double.toString writes whole numbers as "5.0", so a trailing ".0" is cut: 5.0 gives "5", 2.5
     * stays "2.5", and 1.0E10 keeps its form because it ends in "E10".
     */
    private String doubleToStr(double X)
    {
        String s;
        s = Double.toString(X);
        if(s.length()>= 2) if(s.substring(s.length()-2, s.length()).equals(".0")) s = s.substring(0, s.length()-2);
        return s;
    }

    private String getResult(String Operation) {
        String FirstOperation;
        int L;

        // Cleared here so a failure from an earlier call does not stop this one.
        this.isError = false;
        if(this.answer.equals("")) this.answer = "0";
        FirstOperation = Operation;
        // Every keyword below is matched in upper case; replaceString and checkStringStart
        // uppercase their patterns to match.
        FirstOperation = FirstOperation.toUpperCase();
        FirstOperation = this.toTrim(FirstOperation);
        // An empty or all-space expression returns "0" without touching answer.
        if(FirstOperation.equals("")) return "0";
        // Both counters start at the trimmed length, taken before base conversion, so error
        // positions refer to the text as typed.
        this.processCount = FirstOperation.length();
        this.processLength = FirstOperation.length();
        // Base conversion comes before checkError so the checks and every handler see only decimal
        // numbers; in BIN, "101+1" becomes "5+1".
        if(this.numberType == NumberType.BIN) FirstOperation = this.toBinary(FirstOperation);
        if(this.numberType == NumberType.HEX) FirstOperation = this.toHexadecimal(FirstOperation);
        String s;
        s = this.checkError(FirstOperation);
        // A validation failure returns its message at once and leaves answer unchanged.
        if(!s.equals("")) return s;
        // Length before the substitutions, used below to shift processLength by however much the
        // rewrites grew the text.
        L = FirstOperation.length();
        // replaceString first puts "*" beside the name where a number touches it, so "2ANS" with
        // answer 7 becomes "2*7".
        FirstOperation = this.replaceString(FirstOperation, "Ans", this.answer);
        FirstOperation = this.replaceString(FirstOperation, "PI", Double.toString(this.pi));
        // The localized pi symbol from the resources is replaced the same way.
        FirstOperation = this.replaceString(FirstOperation, act.getString(R.string.arb_pi), Double.toString(this.pi));
        // "3!2" becomes "3!*2", so a factorial directly followed by a number multiplies.
        FirstOperation = this.checkStringEnd(FirstOperation, "!");
        // A name right after a digit or one of A, C, T, P gets a "*" before it, so "2SIN30"
        // becomes "2*SIN30". The ARC names are handled first, and the "C" passed as third argument
        // keeps names such as "ARCSIN" and "CTAN" from being split after their "C".
        FirstOperation = this.checkStringStart(FirstOperation, "ArcCTan");
        FirstOperation = this.checkStringStart(FirstOperation, "ArcSin");
        FirstOperation = this.checkStringStart(FirstOperation, "ArcCos");
        FirstOperation = this.checkStringStart(FirstOperation, "ArcTan");
        FirstOperation = this.checkStringStart(FirstOperation, "ArcAbs");
        FirstOperation = this.checkStringStart(FirstOperation, "Sin", "C");
        FirstOperation = this.checkStringStart(FirstOperation, "Cos", "C");
        FirstOperation = this.checkStringStart(FirstOperation, "Abs");
        FirstOperation = this.checkStringStart(FirstOperation, "Tan", "C");
        FirstOperation = this.checkStringStart(FirstOperation, "CTan", "C");
        FirstOperation = this.checkStringStart(FirstOperation, "Sqrt");
        FirstOperation = this.checkStringStart(FirstOperation, "Ln");
        // "2(" becomes "2*(", while the "T" exemption leaves "SQRT(" alone.
        FirstOperation = this.checkStringStart(FirstOperation, "(", "T");
        // ")2" becomes ")*2".
        FirstOperation = this.checkStringEnd(FirstOperation, ")");
        FirstOperation = this.checkStringEnd(FirstOperation, ")");
        FirstOperation = this.checkArc(FirstOperation);
        // keep the error position in step with the rewritten expression
        this.processLength = this.processLength + FirstOperation.length()-L;
        // evaluate the innermost bracket first
        while(FirstOperation.indexOf("(")!=-1 && !this.isError) {
            int j=0, i=0;
            int index=0;
            String s1, s2;

            // j ends on the last "(", which has no "(" after it, so the first ")" that follows is
            // its match. In "2*(3+(4-1))", j is 5 and index is 9; "4-1" evaluates to "3", and the
            // text becomes "2*(3+3)", repeating until no "(" is left.
            for(i=0; i<FirstOperation.length(); i++) {
                if(FirstOperation.substring(i,1+i).equals("(")) {j = i;}
            }
            for(i=j; i<FirstOperation.length(); i++) {
                if(FirstOperation.substring(i,1+i).equals(")") && index==0) {index = i;}
            }
            // The two bracket characters leave the working text.
            this.processLength = this.processLength -1-1;
            s1 = FirstOperation.substring(j+1,index);
            // On failure s2 holds the error message, which is spliced in; the loop condition then
            // stops, and the final executeNumber returns the text unchanged.
            s2 = this.executeNumber(s1);
            s1 = FirstOperation.substring(0,j);
            FirstOperation = s1 + s2 + FirstOperation.substring(index+1, FirstOperation.length());
        }
        s = this.executeNumber(FirstOperation);
        if(!this.isError)
        {
            // BIN and HEX results pass through ArbConvert.StrToInt before conversion;
            // Integer.toHexString writes lowercase letters.
            if(this.numberType == NumberType.BIN) s = Integer.toBinaryString(ArbConvert.StrToInt(s));
            if(this.numberType == NumberType.HEX) s = Integer.toHexString(ArbConvert.StrToInt(s));
            // Only DEC rounds; an OCT result is returned as the raw evaluated text.
            if(this.numberType == NumberType.DEC) s = this.roundAnswer(ArbConvert.StrToDouble(s));
        }
        // answer is overwritten even when s is an error message.
        return this.answer = s;
    }

    /**
     * Handlers run in this order, and each rewrites every occurrence of its operator before the
     * next starts. The order sets precedence: functions before "^", then "/", "*", "_" and "+". It
     * also keeps longer names from being taken by shorter ones they contain: SINH runs before SIN,
     * COSH before COS, and CTANH, TANH and CTAN before TAN.
     */
    private String executeNumber(String OP) {

        String s;

        if(this.isError) return OP;

        if(this.isError) return OP;
        // checkMinus runs first so that every "-" left afterwards, including those in results
        // spliced in by later handlers, is read as a number's sign by getNumberStart and
        // getNumEnd.
        OP = this.checkMinus(OP);

        if(this.isError) return OP;
        // Percent is applied before everything else, so "200+50%" becomes "200+0.5" and not a
        // percentage of 200.
        OP = this.executPercentage(OP);

        if(this.isError) return OP;
        OP = this.executLog(OP);

        if(this.isError) return OP;
        // "~SQRT" must be consumed before executSqrt1 searches for plain "SQRT", which it
        // contains.
        OP = this.executSqrt2(OP);

        if(this.isError) return OP;
        OP = this.executSqrt3(OP);
        // This step also passes "isError" and the current text to addMes.
        if(this.isError) {

            addMes("isError");
            addMes(OP);
            return OP;
        }

        OP = this.executFactor(OP);

        if(this.isError) return OP;
        OP = this.executSqrt0(OP);

        if(this.isError) return OP;
        OP = this.executSqrt1(OP);

        if(this.isError) return OP;
        OP = this.executSinh(OP);

        if(this.isError) return OP;
        OP = this.executABS(OP);

        if(this.isError) return OP;
        OP = this.executCosh(OP);

        if(this.isError) return OP;
        OP = this.executCtanh(OP);

        if(this.isError) return OP;
        OP = this.executTanh(OP);

        if(this.isError) return OP;
        OP = this.executSin(OP);

        if(this.isError) return OP;
        OP = this.executCos(OP);

        if(this.isError) return OP;
        OP = this.executCTan(OP);

        if(this.isError) return OP;
        OP = this.executTan(OP);

        if(this.isError) return OP;
        OP = this.executLn(OP);

        if(this.isError) return OP;
        // "^" is applied before the four arithmetic operators and from left to right, so "2^3^2"
        // gives 64.
        OP = this.executWorkers(OP);

        if(this.isError) return OP;
        // Division finishes before multiplication, and "_" subtraction before "+" addition; since
        // each result keeps its sign, "1+2_3" becomes "1+-1" and then "0".
        OP = this.executDivision(OP);

        if(this.isError) return OP;
        OP = this.executMultiplication(OP);

        if(this.isError) return OP;
        OP = this.executDeficient(OP);

        if(this.isError) return OP;
        OP = this.executAddition(OP);

        s = OP;
        return s;
    }

    // marks a binary minus as "_" so it is not read as the sign of a number
    private String checkMinus(String S) {
        String S1, R;
        int i;

        for(i=1; i<S.length(); i++) {
            S1 = S.substring(i,i+1);
            R = S.substring(i-1,i);
            // A minus stays a sign after letters ending names such as SIN, COS, LN, LOG, SQRT or
            // SINH, after the exponent "E", and after "^", "+", "_", "*" and "/". So "5-3" becomes
            // "5_3" while "SIN-30", "2E-5" and "4*-2" keep their "-"; "5--3" becomes "5_-3", and
            // index 0 is never changed.
            if(!R.equals("T") && !R.equals("O") && !R.equals("N") && !R.equals("S") && !R.equals("H") && !R.equals("G") && !R.equals("E") && !R.equals("^") && !R.equals("+") && !R.equals("_") && !R.equals("*") && !R.equals("/") && S1.equals("-")) {
                S = S.substring(0, i) + "_" + S.substring(i+1,S.length());
            }
        }
        return S;
    }

    /**
     * Runs three checks in order and returns the message of the first failure, or "" when all
     * pass.
     */
    private String checkError(String OP) {
        int I, i;
        String S1, S2;

        for(int j=0; j<error2.length; j++) {
            if(OP.equals(error2[j])) {
                // Focus goes to the start of the text.
                setError(ErrorShow01, 0);
                return errorShow01 + "'" + error2[j] + "'";
            }
        }

        for(i=0; i< OP.length(); i++) {
            if(i < OP.length()-1) {
                S1 = OP.substring(i,i+2);
                for(int j=0; j<error1.length; j++) {
                    if(S1.equals(error1[j])) {
                        // The focus position 1+i is the index of the pair's second character.
                        setError(ErrorShow11, 1+i);
                        return errorShow11 + "'" + error1[j] + "'";
                    }
                }
            }
        }

        S1 = OP;
        I = 0;
        // Only the net count is checked, so brackets in the wrong order, such as ")(", pass here.
        for(i=0; i<OP.length(); i++) {
            S2 = S1.substring(i, i+1);
            if(S2.equals("(")) I++;
            if(S2.equals(")")) I--;
        }

        if(I < 0) {
            // More ")" than "(" puts focus at the start.
            setError(ErrorShow20, 0);
            return errorShow20;
        }

        if(I > 0) {
            // More "(" than ")" uses a large position that moves focus past the end of the text.
            setError(ErrorShow21, 1000000);
            return errorShow21;
        }

        return "";
    }

    /**
     * Replaces each "N%" with N/100, from the left, e.g. "200+50%" becomes "200+0.5".
     */
    private String executPercentage(String S) {
        String S1, S2;
        int j, start;
        double X;
        int L;

        // The test is >0, so a "%" at index 0 is never replaced and ends the loop.
        while(S.indexOf("%")>0) {
            L = S.length();
            j = S.indexOf("%");
            start = 0;
            for(int k=j-1; k>=0; k--) {
                S1 = S.substring(k,1+k);
                // Scans left over digits, sign, exponent, point and "~"; the first other character
                // marks the start, and if none is found the operand runs from index 0.
                if(S1.equals("0") || S1.equals("1") || S1.equals("2") || S1.equals("3") || S1.equals("4") || S1.equals("-") || S1.equals("5") || S1.equals("6") || S1.equals("7") || S1.equals("8") || S1.equals("9") || S1.equals("E") || S1.equals(".") || S1.equals("~"))
                {

                } else {
                    start = k+1;
                    k = -1;
                }
            }
            X = ArbConvert.StrToDouble(S.substring(start,j));
            X = X / 100;
            S2 = S.substring(0, start);
            S = S2 + doubleToStr(X) + S.substring(j+1,S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Replaces each "N!" with N factorial from a product loop, e.g. "5!" becomes "120".
     */
    private String executFactor(String S) {
        String S2, S3;
        int j, I, start;
        double X, F;
        int L;

        while(S.indexOf("!")>=0) {
            L = S.length();
            j = S.indexOf("!");
            start = getNumberStart(S, j - 1);
            // getNumberStart returns -1 only when it is called with -1, that is when "!" is at
            // index 0.
            if(start == -1) {
                setError(ErrorShow02, start);
                return errorShow02;
            }
            X = ArbConvert.StrToDouble(S.substring(start, j));
            S3 = doubleToStr(X);
            I = S3.indexOf(".");
            // A non-integer shows a "." in its text; so do values written in E notation, which
            // also stop here. This failure and the next set isError and return a code directly,
            // without the focus callback.
            if(I >= 0) {
                isError = true;
                addMes(S);
                addMes(ErrorShow38);
                return ErrorShow38;
            }
            // 170! is the largest factorial a double holds; 171! would overflow to infinity.
            if(X > 170) {
                isError = true;
                addMes(S);
                addMes(ErrorShow04);
                return ErrorShow04;
            }
            F = 1;
            for(int k=1; k<=X; k++) {
                F = F * k;
            }
            S2 = S.substring(0, start);
            S = S2 + doubleToStr(F) + S.substring(j+1,S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    private int getNumEnd(String S, int I) {
        boolean OK;

        OK = true;
        while(OK && I< S.length()) {
            if(checkNumber2(S.substring(I, I+1))) I++;
            else {OK = false; I--;}
        }
        if(I>= S.length()) {
        } else I++;
        return I;
    }

    private int getNumberStart(String S, int I) {
        boolean OK;
        OK = true;
        while(OK && I>0)
        {
            if(checkNumber2(S.substring(I, I+1))) I--;
            else {OK = false; I++;}
        }
        return I;
    }

    // inserts the implied "*" before "(" and after ")"
    private String checkArc(String S) {
        int i;
        boolean OK;
        String S2;

        for(i=0; i<S.length(); i++) {
            S2 = S.substring(i, i+1);
            if(S2.equals("(") && i > 0)
                {
                OK = false;

                // A "*" goes in before "(" when the preceding character passes checkNumber and the
                // three characters before are not "QRT" or "COS", so "2(" becomes "2*(". The next
                // pass finds the same "(" behind the new "*" and leaves it.
                if(checkNumber(S.substring(i-1, i)))
                {
                    if(i-3>=0)
                    {
                        S2 = S.substring(i-3, i);
                        if(S2.equals("QRT") || S2.equals("COS")) {
                        } else OK = true;
                    } else OK = true;
                } else OK = false;
                if(OK)
                {
                    S = S.substring(0,i) + "*" + S.substring(i,S.length());
                }
            }
            // After ")", a "*" goes in unless the next character is an operator, ")", "^" or "!",
            // so ")SIN30" becomes ")*SIN30".
            if(S2.equals(")") && i<S.length()-1)
            {
                OK = false;
                S2 = S.substring(i+1, i+2);
                if(S2.equals("*") || S2.equals("/") || S2.equals("-") || S2.equals("+") || S2.equals(")") || S2.equals("^") || S2.equals("!")) {
                } else OK = true;
                if(OK)
                {
                    S = S.substring(0,i+1) + "*" + S.substring(i+1,S.length());
                }
            }
        }
        return S;
    }

    /**
     * Characters that count as the end of a number or name before an implied multiplication:
     * digits and A, C, T, P.
     */
    private boolean checkNumber(String S) {
        if(S.equals("0") || S.equals("1") || S.equals("2") || S.equals("3") || S.equals("4") || S.equals("5") || S.equals("6") || S.equals("7") || S.equals("8") || S.equals("9") || S.equals("A") || S.equals("C") || S.equals("T") || S.equals("P"))
            return true;
        else
            return false;
    }
    /**
     * Characters getNumEnd and getNumberStart accept as part of a number: digits, exponent "E",
     * "." and ",", and "-" so that signed operands are read whole.
     */
    private boolean checkNumber2(String S) {
        if(S.equals("0") || S.equals("1") || S.equals("2") || S.equals("3") || S.equals("4") || S.equals("5") || S.equals("6") || S.equals("7") || S.equals("8") || S.equals("9") || S.equals("E") || S.equals(".") || S.equals(",") || S.equals("-"))
            return true;
        else
            return false;
    }
    /**
     * Same as the three-argument form with no exempt character.
     */
    private String checkStringStart(String S, String S2) {
        return checkStringStart(S, S2, "");
    }

    /**
     * Inserts "*" before each occurrence of S2 whose preceding character passes checkNumber and
     * differs from Others; an occurrence at index 0 never changes. After an insert, the same
     * occurrence is found one place later behind the "*", which fails checkNumber, so it is not
     * marked twice; the loop bound follows the growing string.
     */
    private String checkStringStart(String S, String S2, String Others) {
        String S1, BS;
        int i, K;
        boolean BOK;
        S2 = S2.toUpperCase();
        K = S2.length();
        if(S.length() < K) return S;
        for(i=0; i<S.length()-(K-1); i++) {
            BOK = false;
            if(i>0) {
                S1 = S.substring(i, i+K);
                BS = S.substring(i-1, i);
                if(S1.equals(S2)) {
                    if(checkNumber(BS)) {
                        BOK = true;
                        if(BS.equals(Others)) BOK = false;
                    } else {
                        BOK = false;
                    }
                    if(BOK) {
                        S = S.substring(0,i) + "*" + S.substring(i,S.length());
                    }
                }
            }
        }
        return S;
    }

    /**
     * Inserts "*" after each occurrence of S2 that is followed by a checkNumber character, e.g.
     * "5!3" becomes "5!*3"; the bound i < length-K makes sure a following character exists.
     */
    private String checkStringEnd(String S, String S2) {
        String S1, BS;
        int i, K;
        boolean BOK;
        S2 = S2.toUpperCase();
        K = S2.length();
        if(S.length() < K) return S;
        for(i=0; i<S.length()-(K-1); i++) {
            BOK = false;
            if(i<S.length()-K) {
                S1 = S.substring(i, i+K);
                BS = S.substring(i+K, i+K+1);
                if(S1.equals(S2)) {
                    if(checkNumber(BS)) {
                        BOK = true;
                    } else {
                        BOK = false;
                    }
                    if(BOK) {
                        S = S.substring(0,i+K) + "*" + S.substring(i+K,S.length());
                    }
                }
            }
        }
        return S;
    }

    /**
     * Marks the name with "*" on either side where it touches a number, then swaps each occurrence
     * for S2, so "2PI" becomes "2*PI" and then "2*3.141592653589793".
     */
    private String replaceString(String S, String S1, String S2) {
        int I, J;

        S1 = S1.toUpperCase();

        S = this.checkStringStart(S,S1);
        S = this.checkStringEnd(S,S1);
        I = S1.length();
        if(S.length()< I) return S;
        for(J=0; J<S.length()-(I-1); J++) {
            if(S.substring(J, J+I).equals(S1)) {
                S = S.substring(0,J) + S2 + S.substring(J+I, S.length());
            }
        }
        return S;
    }

    /**
     * Reads the left operand back from the "/" with getNumberStart and the right one forward with
     * getNumEnd, then splices the quotient over all three, leftmost "/" first: "8/4/2" gives "2/2"
     * and then "1". The other binary handlers below follow the same pattern.
     */
    private String executDivision(String S) {
        int Ind1, Ind2, Ind3, Ind4;
        double X, Y;
        String S1, S2;
        int L;

        while(S.indexOf("/")>=0) {
            L = S.length();
            Ind1 = S.indexOf("/");
            Ind2 = getNumberStart(S, Ind1 - 1);
            // -1 means the "/" is the first character.
            if(Ind2 == -1) {
                setError(ErrorShow12, Ind2);
                return errorShow12;
            }

            Ind3 = Ind1+1;
            Ind4 = getNumEnd(S, Ind3);
            // An end beyond the text, or one equal to the start, means nothing usable follows the
            // operator.
            if(Ind4 > S.length()) {
                setError(ErrorShow13, Ind4);
                return errorShow13;
            }
            if(Ind3 == Ind4) {
                setError(ErrorShow13, Ind3);
                return errorShow13;
            }

            S1 = S.substring(Ind2, Ind1);
            X = ArbConvert.StrToDouble(S1);
            S1 = S.substring(Ind3, Ind4);
            Y = ArbConvert.StrToDouble(S1);
            // Division by zero sets isError and returns the code directly, without the focus
            // callback.
            if(Y == 0) {
                isError = true;
                S2 = ErrorShow07;
                addMes(S2);
                return S2;
            }
            X = X / Y;
            S = S.substring(0, Ind2) + doubleToStr(X) + S.substring(Ind4, S.length());
            // processLength follows the change in length so that later error positions still map
            // to the typed text.
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Handles "n~SQRTx" as the n-th root x^(1/n), e.g. "2~SQRT9" gives "3"; unlike the other root
     * handlers, it checks neither operand before reading them.
     */
    private String executSqrt2(String S) {
        int j;
        double X, Y, n;
        int L;

        while(S.indexOf("~SQRT")>=0) {
            L = S.length();
            j = S.indexOf("~SQRT");

            int startIndex, endIndex;
            String newStartNumber;
            String newEndNumber;
            String newNumber;

            startIndex = getNumberStart(S, j - 1);
            endIndex = getNumEnd(S, j + 5);
            newStartNumber = S.substring(startIndex, j);
            n = ArbConvert.StrToDouble(newStartNumber);
            newEndNumber = S.substring(j + 5, endIndex);
            Y = ArbConvert.StrToDouble(newEndNumber);

            X = Math.pow(Y, 1 / n);
            newNumber = doubleToStr(X);

            S = S.substring(0, startIndex) + newNumber + S.substring(endIndex, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * The same n-th root for "~" followed by the root symbol from the resources; the operand is
     * read from two characters past the "~", so this path takes the symbol as one character.
     */
    private String executSqrt3(String S) {
        double X, Y, n;
        int L;

        while(S.indexOf("~" + act.getString(R.string.arb_sqrt))>=0) {
            L = S.length();
            int j = S.indexOf("~" + act.getString(R.string.arb_sqrt));

            String startNumber;
            String endNumber;
            String startSubstring;
            String endSubstring;

            int startNumberIndex = getNumberStart(S, j - 1);
            int endNumberIndex = getNumEnd(S, j + 2);

            if(startNumberIndex == -1) {
                setError(ErrorShow35, -1);
                return errorShow35;
            }
            if(endNumberIndex > S.length() || endNumberIndex == j + 2) {
                if(endNumberIndex >= S.length()) {
                    setError(ErrorShow36, endNumberIndex);
                } else {
                    setError(ErrorShow36, j + 2);
                }
                return errorShow36;
            }
            startNumber = S.substring(startNumberIndex, j);
            endSubstring = S.substring(endNumberIndex, S.length());
            endNumber = S.substring(j+2, endNumberIndex);
            startSubstring = S.substring(0, startNumberIndex);
            
            n = ArbConvert.StrToDouble(startNumber);
            X = ArbConvert.StrToDouble(endNumber);

            Y = Math.pow(X, 1 / n);
            S = startSubstring + doubleToStr(Y) + endSubstring;
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Replaces "SQRTx" by its square root, e.g. "SQRT16" gives "4"; a negative operand fails with
     * ErrorShow05 returned directly.
     */
    private String executSqrt1(String S) {
        int j;
        double X, Y;
        int L;

        while(S.indexOf("SQRT")>=0) {
            L = S.length();
            j = S.indexOf("SQRT");
            int startNumberIndex = j + 4;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd > S.length() || startNumberIndex == numEnd) {
                if(numEnd > S.length()) {
                    setError(ErrorShow33, numEnd);
                } else {
                    setError(ErrorShow33, startNumberIndex);
                }
                return errorShow33;
            }
            X = ArbConvert.StrToDouble(S.substring(startNumberIndex, numEnd));
            // X >= 0 is also false for NaN, so NaN fails here too.
            if(X >= 0) Y = Math.sqrt(X); else {
                isError = true;
                addMes(S);
                addMes(ErrorShow05);
                return ErrorShow05;
            }
            S = S.substring(0, j) + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Square root for the resource symbol, with the operand read from one character after it; !(X
     * >= 0) rejects negative values and NaN alike.
     */
    private String executSqrt0(String OP) {
        int SqrtPlace, i, L;
        String InputNumber;
        double X, Y;

        while(OP.indexOf(this.act.getString(R.string.arb_sqrt))>=0) {
            L = OP.length();
            SqrtPlace = OP.indexOf(this.act.getString(R.string.arb_sqrt));
            i = SqrtPlace+1;
            int numEnd = getNumEnd(OP, i);
            if(numEnd > OP.length()) {
                setError(ErrorShow10, numEnd);
                OP = errorShow10;
                return OP;
            }
            if(numEnd == i) {
                setError(ErrorShow10, i);
                OP = errorShow10;
                return OP;
            }
            InputNumber = OP.substring(i, numEnd);
            X = ArbConvert.StrToDouble(InputNumber);
            if(!(X >= 0)) {
                isError = true;
                addMes(OP);
                OP = ErrorShow05;
                addMes(OP);
                return OP;
            }

            Y = Math.sqrt(X);
            InputNumber = doubleToStr(Y);
            OP = OP.substring(0, SqrtPlace) + InputNumber + OP.substring(numEnd, OP.length());
            this.processLength = this.processLength + OP.length()-L;
        }
        return OP;
    }

    /**
     * Registers the listener that setError reports to; setFocusProcess passes it an index into the
     * typed text and does nothing when no listener is set.
     */
    public void setOnSetFocusProcess(OnSetFocusProcess onSetFocusProcess) {
        mOnSetFocusProcess = onSetFocusProcess;
    }
    public OnSetFocusProcess mOnSetFocusProcess;
    public interface OnSetFocusProcess {
        void onSetFocusProcess(int index);
    }
    public void setFocusProcess(final int index) {
        if(mOnSetFocusProcess != null) {
            mOnSetFocusProcess.onSetFocusProcess(index);
        }
    }

    /**
     * Adds from left to right and runs last, after every other operator is gone; a right operand
     * may carry a sign from earlier steps, so "5+-3" gives "2".
     */
    private String executAddition(String S) {
        int Ind1, Ind2, Ind3, Ind4;
        double X, Y;
        String S1, S2;
        int L;

        while(S.indexOf("+")>=0) {
            L = S.length();
            Ind1 = S.indexOf("+");
            Ind2 = getNumberStart(S, Ind1 - 1);
            if(Ind2 == -1) {
                S2 = ErrorShow18;
                setError(S2, Ind2);
                return errorShow18;
            }

            Ind3 = Ind1+1;
            Ind4 = getNumEnd(S, Ind3);
            if(Ind4 > S.length()) {
                setError(ErrorShow19, Ind4);
                S2 = errorShow19;
                return S2;
            }
            if(Ind3 == Ind4) {
                setError(ErrorShow19, Ind3);
                S2 = errorShow19;
                return S2;
            }

            S1 = S.substring(Ind2, Ind1);
            X = ArbConvert.StrToDouble(S1);
            S1 = S.substring(Ind3, Ind4);
            Y = ArbConvert.StrToDouble(S1);
            X = X + Y;
            S = S.substring(0, Ind2) + doubleToStr(X) + S.substring(Ind4, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Handles the binary minus that checkMinus wrote as "_", from left to right: "7_2_1" becomes
     * "5_1" and then "4".
     */
    private String executDeficient(String S) {
        int Ind1, Ind2, Ind3, Ind4;
        double X, Y;
        String S1, S2;
        int L;

        while(S.indexOf("_")>=0) {
            L = S.length();
            Ind1 = S.indexOf("_");
            Ind2 = getNumberStart(S, Ind1 - 1);
            if(Ind2 == -1) {
                S2 = ErrorShow16;
                setError(S2, Ind2);
                return errorShow16;
            }

            Ind3 = Ind1+1;
            Ind4 = getNumEnd(S, Ind3);
            if(Ind4 > S.length()) {
                setError(ErrorShow17, Ind4);
                S2 = errorShow17;
                return S2;
            }

            if(Ind3 == Ind4) {
                setError(ErrorShow17, Ind3);
                S2 = errorShow17;
                return S2;
            }

            S1 = S.substring(Ind2, Ind1);
            X = ArbConvert.StrToDouble(S1);
            S1 = S.substring(Ind3, Ind4);
            Y = ArbConvert.StrToDouble(S1);
            X = X - Y;
            S = S.substring(0, Ind2) + doubleToStr(X) + S.substring(Ind4, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Multiplies from left to right after division has run; "2*-3" reads the signed right operand
     * and gives "-6".
     */
    private String executMultiplication(String S) {
        int Ind1, Ind2, Ind3, Ind4;
        double X, Y;
        String S1, S2;
        int L;

        while(S.indexOf("*")>=0) {
            L = S.length();
            Ind1 = S.indexOf("*");
            Ind2 = getNumberStart(S, Ind1 - 1);
            if(Ind2 == -1) {
                S2 = ErrorShow14;
                setError(S2, Ind2);
                return errorShow14;
            }

            Ind3 = Ind1+1;
            Ind4 = getNumEnd(S, Ind3);
            if(Ind4 > S.length()) {
                setError(ErrorShow15, Ind4);
                S2 = errorShow15;
                return S2;
            }

            if(Ind3 == Ind4) {
                setError(ErrorShow15, Ind3);
                S2 = errorShow15;
                return S2;
            }

            S1 = S.substring(Ind2, Ind1);
            X = ArbConvert.StrToDouble(S1);
            S1 = S.substring(Ind3, Ind4);
            Y = ArbConvert.StrToDouble(S1);
            X = X * Y;
            S = S.substring(0, Ind2) + doubleToStr(X) + S.substring(Ind4, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Raises to a power with Math.pow, from left to right; a negative exponent is read with its
     * sign, so "2^-1" gives "0.5".
     */
    private String executWorkers(String S) {
        int Ind1, Ind2, Ind3, Ind4;
        double X, Y;
        String S1, S2;
        int L;

        while(S.indexOf("^")>=0) {
            L = S.length();
            Ind1 = S.indexOf("^");
            Ind2 = getNumberStart(S, Ind1 - 1);
            if(Ind2 == -1) {
                setError(ErrorShow22, Ind2);
                S2 = errorShow22;
                return S2;
            }

            Ind3 = Ind1+1;
            Ind4 = getNumEnd(S, Ind3);
            if(Ind4 > S.length()) {
                setError(ErrorShow23, Ind4);
                S2 = errorShow23;
                return S2;
            }

            if(Ind3 == Ind4) {
                setError(ErrorShow23, Ind3);
                S2 = errorShow23;
                return S2;
            }

            S1 = S.substring(Ind2, Ind1);
            X = ArbConvert.StrToDouble(S1);
            S1 = S.substring(Ind3, Ind4);
            Y = ArbConvert.StrToDouble(S1);
            X = Math.pow(X, Y);
            S = S.substring(0, Ind2) + doubleToStr(X) + S.substring(Ind4, S.length());

            this.processLength = this.processLength + S.length()-L;
        }

        return S;
    }

    /**
     * Adds each digit times a weight that doubles from the rightmost character: "101" gives 1 +
     * 0*2 + 1*4 = 5, summed as an int.
     */
    private double binToDouble(String s1) {
        int X = 0;
        int P = 1;
        for(int i = 0; i<s1.length(); i++) {
            X = X + ArbConvert.StrToInt(s1.substring(s1.length()-(i + 1), s1.length()-1+1-i)) * P;
            P = P * 2;
        }
        return X;
    }
    /**
     * Same walk with weight 16, after mapping A to F onto 10 to 15: "1F" gives 15 + 1*16 = 31.
     */
    private double hexToDouble(String s1) {
        int X, P;
        s1 = s1.toUpperCase();
        X = 0;
        P = 1;
        for(int i = 0; i<s1.length(); i++) {
            String s2;
            s2 = s1.substring(s1.length()-(i + 1), s1.length()-1+1-i);
            if(s2.equals("A")) s2 = "10";
            if(s2.equals("B")) s2 = "11";
            if(s2.equals("C")) s2 = "12";
            if(s2.equals("D")) s2 = "13";
            if(s2.equals("E")) s2 = "14";
            if(s2.equals("F")) s2 = "15";
            X = X + ArbConvert.StrToInt(s2) * P;
            P = P * 16;
        }
        return X;
    }


    /**
     * Replaces "LOGx" by its base-10 logarithm, or by log(x)/log(n) when "~n" follows: "LOG100"
     * gives "2", and "LOG8~2" gives a value that roundAnswer shows as 3.
     */
    private String executLog(String S) {
        int Ind1, Ind2, Ind3, Ind4;
        double X, Y, n;
        String S2, S3, S4;
        int L;

        while(S.indexOf("LOG")>=0) {
            L = S.length();
            Ind1 = S.indexOf("LOG");

            Ind2 = Ind1+3;
            Ind3 = getNumEnd(S, Ind2);
            S3 = S.substring(Ind2, Ind3);
            X = ArbConvert.StrToDouble(S3);
            n = 10;

            // an optional "~n" after the number gives the second operand
            if(Ind3 < S.length()) {
                S4 = S.substring(Ind3, Ind3 + 1);
                if(S4.equals("~")) {
                    Ind4 = Ind3+1;
                    S2 = S.substring(Ind4, S.length());

                    // The base is parsed in a substring starting after "~", so Ind4 is its length
                    // and Ind3 moves past the "~" and the base together.
                    Ind4 = getNumEnd(S2, 0);
                    S2 = S2.substring(0, Ind4);
                    Y = ArbConvert.StrToDouble(S2);
                    n = Y;
                    Ind3 = Ind3+Ind4+1;
                }
            }

            // Base 10 uses Math.log10, which returns exactly n for 10^n.
            if(n ==	10) {
                Y = Math.log10(X);
            } else {
                Y = Math.log(X)/Math.log(n);
            }

            S2 = S.substring(0, Ind1) + doubleToStr(Y) + S.substring(Ind3, S.length());
            S = S2;

            this.processLength = this.processLength + S.length()-L;
        }

        return S;
    }

    /**
     * Replaces "LNx" by its natural logarithm; zero passes the check and gives negative infinity,
     * while a negative value returns ErrorShow06 directly.
     */
    private String executLn(String S) {
        int Ind1, Ind2, Ind3;
        double X, Y;
        String S2, S3, S4;
        int L;

        while(S.indexOf("LN")>=0) {
            L = S.length();
            Ind1 = S.indexOf("LN");

            Ind2 = Ind1+2;
            Ind3 = getNumEnd(S, Ind2);
            S3 = S.substring(Ind2, Ind3);
            X = ArbConvert.StrToDouble(S3);

            if(X >= 0) Y = Math.log(X); else {
                this.isError = true;
                S4 = ErrorShow06;
                addMes(S);
                addMes(S4);
                return S4;
            }

            S2 = S.substring(0, Ind1) + doubleToStr(Y) + S.substring(Ind3, S.length());
            S = S2;

            this.processLength = this.processLength + S.length()-L;
        }

        return S;
    }


    /**
     * Replaces "SINx" by its sine after converting the angle; in DEG, "SIN90" becomes 90*2π/360,
     * about 1.5708, and gives "1". A missing operand is reported through setError at the operand
     * start, or past the text.
     */
    private String executSin(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("SIN")>=0) {
            L = S.length();

            j = S.indexOf("SIN");
            int startNumberIndex = j + 3;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow24, numEnd);
                } else {
                    setError(ErrorShow24, startNumberIndex);
                }
                S2 = errorShow24;
                return S2;
            }

            X = ArbConvert.StrToDouble(S2);

            if(this.angleType == AngleType.DEG) X = X * radians / 360;
            // In GRAD, 100 maps to the same quarter turn.
            if(this.angleType == AngleType.GRAD) X = X * radians / 400;
            Y = Math.sin(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Works like executSin with Math.cos; a failure also passes the current text to addMes.
     */
    private String executCos(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("COS")>=0) {
            L = S.length();
            j = S.indexOf("COS");
            int startNumberIndex = j + 3;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow25, numEnd);
                } else {
                    setError(ErrorShow25, startNumberIndex);
                }
                addMes(S);
                S2 = errorShow25;
                return S2;
            }

            X = ArbConvert.StrToDouble(S2);

            if(this.angleType == AngleType.DEG) X = X * radians / 360;
            if(this.angleType == AngleType.GRAD) X = X * radians / 400;
            Y = Math.cos(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Tangent after angle conversion; it runs after the TANH, CTANH and CTAN handlers because
     * "TAN" sits inside those names.
     */
    private String executTan(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("TAN")>=0) {
            L = S.length();
            j = S.indexOf("TAN");
            int startNumberIndex = j + 3;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow26, numEnd);
                } else {
                    setError(ErrorShow26, startNumberIndex);
                }
                S2 = errorShow26;
                return S2;
            }
            X = ArbConvert.StrToDouble(S2);
            if(this.angleType == AngleType.DEG) X = X * radians / 360;
            if(this.angleType == AngleType.GRAD) X = X * radians / 400;
            Y = Math.tan(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Cotangent as 1/tan after angle conversion; "CTAN45" in DEG gives about 1.
     */
    private String executCTan(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("CTAN")>=0) {
            L = S.length();
            j = S.indexOf("CTAN");
            int startNumberIndex = j + 4;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow27, numEnd);
                } else {
                    setError(ErrorShow27, startNumberIndex);
                }
                S2 = errorShow27;
                return S2;
            }
            X = ArbConvert.StrToDouble(S2);
            if(this.angleType == AngleType.DEG) X = X * radians / 360;
            if(this.angleType == AngleType.GRAD) X = X * radians / 400;
            Y = 1/Math.tan(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Hyperbolic tangent; the angle setting is not applied.
     */
    private String executTanh(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("TANH")>=0) {
            L = S.length();
            j = S.indexOf("TANH");
            int startNumberIndex = j + 4;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow28, numEnd);
                } else {
                    setError(ErrorShow28, startNumberIndex);
                }
                S2 = errorShow28;
                return S2;
            }
            X = ArbConvert.StrToDouble(S2);
            Y = Math.tanh(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Hyperbolic cotangent as 1/tanh; "CTANH0" gives infinity, since tanh(0) is 0.
     */
    private String executCtanh(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("CTANH")>=0) {
            L = S.length();
            j = S.indexOf("CTANH");
            int startNumberIndex = j + 5;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow29, numEnd);
                } else {
                    setError(ErrorShow29, startNumberIndex);
                }
                S2 = errorShow29;
                return S2;
            }
            X = ArbConvert.StrToDouble(S2);
            Y = 1 / Math.tanh(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Hyperbolic cosine without angle conversion; "COSH0" gives "1".
     */
    private String executCosh(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("COSH")>=0) {
            L = S.length();
            j = S.indexOf("COSH");
            int startNumberIndex = j + 4;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow30, numEnd);
                } else {
                    setError(ErrorShow30, startNumberIndex);
                }
                S2 = errorShow30;
                return S2;
            }
            X = ArbConvert.StrToDouble(S2);
            Y = Math.cosh(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Absolute value; "ABS-5" gives "5" because checkMinus keeps the "-" after "S" and getNumEnd
     * reads the sign.
     */
    private String executABS(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("ABS")>=0) {
            L = S.length();
            j = S.indexOf("ABS");
            int startNumberIndex = j + 3;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow31, numEnd);
                } else {
                    setError(ErrorShow31, startNumberIndex);
                }
                S2 = errorShow31;
                return S2;
            }
            X = ArbConvert.StrToDouble(S2);

            Y = Math.abs(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Hyperbolic sine without angle conversion; executeNumber runs it before executSin so "SINH"
     * is not read as "SIN" followed by "H".
     */
    private String executSinh(String S) {
        int j;
        double X, Y;
        String S2;
        int L;

        while(S.indexOf("SINH")>=0) {
            L = S.length();

            j = S.indexOf("SINH");
            int startNumberIndex = j + 4;
            int numEnd = getNumEnd(S, startNumberIndex);

            if(numEnd <= S.length() && startNumberIndex != numEnd) {
                S2 = S.substring(startNumberIndex, numEnd);
            } else {
                if(numEnd > S.length()) {
                    setError(ErrorShow32, numEnd);
                } else {
                    setError(ErrorShow32, startNumberIndex);
                }
                S2 = errorShow32;
                return S2;
            }

            X = ArbConvert.StrToDouble(S2);

            Y = Math.sinh(X);
            S2 = S.substring(0, j);
            S = S2 + doubleToStr(Y) + S.substring(numEnd, S.length());
            this.processLength = this.processLength + S.length()-L;
        }
        return S;
    }

    /**
     * Maps a position in the rewritten text back to the typed text by adding how much the text has
     * shrunk. For "1+2*3+", addition finds nothing after the "+" when the text is "7+";
     * processLength is then 2, and position 2 maps to 6 - 2 + 2 = 6, the end of the input.
     */
    private void setError(String ErrorCode, int Position) {
        isError = true;
        addMes(ErrorCode);
        setFocusProcess(this.processCount - this.processLength + Position);
    }

    /**
     * Trims the ends, then deletes each remaining space, so "1 + 2" becomes "1+2"; the >0 test is
     * enough because trim leaves no space at index 0.
     */
    private String toTrim(String S) {
        int I, J;

        S = S.trim();
        while(S.indexOf(" ")>0) {
            I = S.indexOf(" ");
            J = S.length();
            S = S.substring(0, I) + S.substring(I + 1, J);
        }
        return S;
    }

    private String roundAnswer(double AnswerIN) {
        String s1 = Double.toString(AnswerIN);
        // More than eight characters after the point, any exponent part included, rounds to nine
        // decimals with Math.rint, so 0.49999999999999994 becomes 0.5.
        if(s1.length() - s1.indexOf(".") > 9) {
            AnswerIN = Math.rint(AnswerIN * 1000000000);
            AnswerIN = AnswerIN / 1000000000;
            s1 = Double.toString(AnswerIN);
        }
        if(s1.length() >= 2) if(s1.substring(s1.length()-2, s1.length()).equals(".0")) s1 = s1.substring(0, s1.length()-2);
        // writes a positive exponent out as plain digits
        if(s1.indexOf("E")>0) {
            int I;
            I = s1.indexOf("E");
            String s2;
            // The exponent digits run from after the "E" to the end of the text.
            s2 = s1.substring(I+1, getNumEnd(s1, I+1));
            int E = ArbConvert.StrToInt(s2);
            if(E>0) {
                s2 = s1.substring(0, I);
                I = s2.length();
                // Shifts the exponent by the digits already after the point. "1.2345E10": 10 - (6
                // - 1 - 1) = 6 zeros after "12345" gives "12345000000". Negative exponents keep the E
                // form.
                E = E - (I - s2.indexOf(".") - 1);
                s1 = s2.replace(".", "");
                for(int j=0; j<E; j++) {
                    s1 = s1 + "0";
                }
                // More digits than the exponent: the point goes back, "1.23456785E7" gives "12345678.5".
                if(E<0) s1 = s1.substring(0, s1.length()+E) + "." + s1.substring(s1.length()+E);
            }
        }
        return s1;
    }
    // replaces each run of binary digits with its decimal value
    private String toBinary(String S) {
        String S1, S2, S3;
        int i;
        S1 = S;
        S = "";
        S2 = "";
        S3 = "";
        for(i=0; i!= S1.length(); i++) {
            S2 = S1.substring(i,i+1);
            // Runs of 0 and 1 collect in S3; the first other character converts the run and is
            // copied after it, so "101+11" becomes "5+3".
            if(S2.equals("0") || S2.equals("1")) {
                S3 = S3 + S2;
            } else {
                if(!S3.equals("")) {
                    S = S + doubleToStr(binToDouble(S3)) + S2;
                    S3 = "";
                } else {
                    S = S + S2;
                }
            }
        }
        // A run at the end of the text is converted after the loop.
        if(!S3.equals("")) {
            S = S + doubleToStr(binToDouble(S3));
        }
        return S;
    }
    // replaces each run of hex digits with its decimal value, skipping letters that start function names
    private String toHexadecimal(String S) {
        String S1, S2, S3;
        int i;
        boolean IsNum, IsTrueString;
        String newbieS2;

        S1 = S;
        S = "";
        S2 = "";
        S3 = "";
        for(i=0; i!= S1.length(); i++) {
            S2 = S1.substring(i,i+1);
            IsNum = S2.equals("0") || S2.equals("1") || S2.equals("2") || S2.equals("3") || S2.equals("4") || S2.equals("5") || S2.equals("6") || S2.equals("7") || S2.equals("8") || S2.equals("9");
            IsTrueString = false;
            // A letter A to F counts as a hex digit unless it begins AN, CT or CS, or COS, ANS,
            // ARC, CCO or CCT, with at least one more character after those letters; so "TAN1F"
            // becomes "TAN31", while "1F" alone gives "31".
            if(S2.equals("A") || S2.equals("B") || S2.equals("C") || S2.equals("D") || S2.equals("E") || S2.equals("F")) {
                IsTrueString = !(i + 2 < S1.length() && ((newbieS2 = S1.substring(i, i + 2)).equals("AN") || newbieS2.equals("CT") || newbieS2.equals("CS"))) &&
                        !(i + 3 < S1.length() && ((newbieS2 = S1.substring(i, i + 3)).equals("COS") || newbieS2.equals("ANS") || newbieS2.equals("ARC") || newbieS2.equals("CCO") || newbieS2.equals("CCT")));
            }
            if(IsNum || IsTrueString) {
                S3 = S3 + S2;
            } else {
                if(!S3.equals("")) {
                    S = S + doubleToStr(hexToDouble(S3)) + S2;
                    S3 = "";
                } else {
                    S = S + S2;
                }
            }
        }
        if(!S3.equals("")) {
            S = S + doubleToStr(hexToDouble(S3));
        }
        return S;
    }

    /**
     * Evaluates the field with getResult, adds the result to holdPlusM, clears the field and shows
     * the new memory value in Ans. On an error it returns before changing the memory or either
     * field, though answer has already been updated.
     */
    public void mPlus(ArbCompatEditText AcEt, ArbCompatEditText Ans) {
        double X = ArbConvert.StrToDouble(getResult(AcEt.getText().toString()));
        if(this.isError) return;
        holdPlusM = holdPlusM + X;
        AcEt.setText("");
        mReset(Ans);
    }

    /**
     * Same as mPlus, but the value is added to holdMinusM.
     */
    public void mMinus(ArbCompatEditText AcEt, ArbCompatEditText Ans) {
        double X = ArbConvert.StrToDouble(getResult(AcEt.getText().toString()));
        if(this.isError) return;
        holdMinusM = holdMinusM + X;
        AcEt.setText("");
        mReset(Ans);
    }

    /**
     * Zeroes both totals, and Ans then shows "0".
     */
    public void mClear(ArbCompatEditText Ans) {
        holdPlusM = 0;
        holdMinusM = 0;
        mReset(Ans);
    }

    /**
     * Shows holdPlusM - holdMinusM through roundAnswer, so 3.0 appears as "3".
     */
    public void mReset(ArbCompatEditText AcEt) {
        AcEt.setText(this.roundAnswer(holdPlusM - holdMinusM));
    }

    /**
     * Converts the field to uppercase hex through an int; BIN input goes through toBinary to
     * decimal first, and other source types leave the field as it is. A negative value comes out
     * as its 32-bit two's complement, as Integer.toHexString writes it.
     */
    public void toHex(ArbCompatEditText AcEt, NumberType numberType) {
        String S1;
        S1 = AcEt.getText().toString();
        S1 = this.toTrim(S1);
        if(S1.equals("")) return;
        if(numberType == NumberType.DEC) {
            S1 = Integer.toHexString(ArbConvert.StrToInt(S1)).toUpperCase();
            AcEt.setText(S1);
        }
        if(numberType == NumberType.BIN) {
            S1 = Integer.toHexString(ArbConvert.StrToInt(toBinary(S1))).toUpperCase();
            AcEt.setText(S1);
        }
    }

    /**
     * Converts the field to binary through an int; HEX input goes through toHexadecimal to decimal
     * first.
     */
    public void toBin(ArbCompatEditText AcEt, NumberType numberType) {
        String S1;
        S1 = AcEt.getText().toString();
        S1 = this.toTrim(S1);
        if(S1.equals("")) return;
        if(numberType == NumberType.DEC) {
            S1 = Integer.toBinaryString(ArbConvert.StrToInt(S1));
            AcEt.setText(S1);
        }
        if(numberType == NumberType.HEX) {
            S1 = Integer.toBinaryString(ArbConvert.StrToInt(toHexadecimal(S1)));
            AcEt.setText(S1);
        }
    }

    /**
     * HEX text is read whole by hexToDouble, with no function-name handling, and the text before
     * and after goes to addMes; BIN goes through toBinary, which converts each run of binary
     * digits.
     */
    public void toDec(ArbCompatEditText AcEt, NumberType numberType) {
        String S1;
        S1 = AcEt.getText().toString();
        S1 = this.toTrim(S1);
        if(S1.equals("")) return;
        if(numberType == NumberType.HEX) {
            addMes(S1);
            S1 = doubleToStr(hexToDouble(S1));
            AcEt.setText(S1);
            addMes(S1);
        }
        if(numberType == NumberType.BIN) {
            S1 = toBinary(S1);
            AcEt.setText(S1);
        }
    }
}
