/*
 * Parses and checks a Chilean RUT, splitting it into a numeric body and a check digit.
 * validate(String) strips dots and dashes, parses the body and requires it to be at least 7000,
 * then builds a Rut whose two-argument constructor runs the modulo-11 test in validate(Rut).
 * isValid wraps that chain and turns any thrown error into false.
 */
package cl.telsarel.mobile.models;

public class Rut {
    int rut;
    char dv;

    /**
     * This constructor only strips and splits the text; unlike the int-and-char constructor, it
     * does not run the check-digit test.
     */
    public Rut(String value){
        init(value);
    }

    private void init(String value){
        if(value == null || value.trim().isEmpty())
            throw new RuntimeException("Rut '" + value + "' no es válido.");

        value = value.trim().replace("-", "").replace(".", "");

        rut = Integer.parseInt(value.substring(0, value.length() - 1));
        dv = value.substring(value.length() - 1).charAt(0);
    }

    public Rut(int rut, char dv){
        this.rut = rut;
        this.dv = dv;
        validate(this);
    }

    public int getRut() {
        return rut;
    }

    public void setRut(int rut) {
        this.rut = rut;
    }

    public char getDv() {
        return dv;
    }

    public void setDv(char dv) {
        this.dv = dv;
    }

    @Override
    public String toString() {
        return (rut + "-" + dv).replace(',', '.');
    }

    public static boolean isValid(String value){
        try{
            validate(value);
            return true;
        }
        catch (Throwable ignored){
            return false;
        }
    }

    public static Rut validate(String rutStr) {
        int rut;
        char dv;

        rutStr = rutStr.replace("-", "").replace(".", "");

        if(rutStr.length() < 2)
            throw new RuntimeException("Largo del rutStr invalido.");

        dv = rutStr.substring(rutStr.length() - 1).charAt(0);

        try {
            rut = Integer.parseInt(rutStr.substring(0, rutStr.length() - 1));
        }
        catch (Exception e){
            throw new RuntimeException("El rutStr debe ser solo numerico.");
        }
        if (rut < 7000) {
            throw new RuntimeException("El rutStr debe mayor a 7000.");
        }
        return new Rut(rut, dv);
    }

    public static void validate(Rut rut){
        int multiplo,acumulador,dvCalculo;
        String rutTemp,digito;
        rutTemp = String.valueOf(rut.getRut());
        multiplo = 2;
        acumulador = 0;
        for(int i = rutTemp.length() - 1; i>= 0; i--)
        {
            acumulador = acumulador + Integer.parseInt(rutTemp.substring(i, i+1)) * multiplo;
            if (multiplo < 7)
                multiplo=multiplo+1;
            else
                multiplo=2;
        }
        // Subtracting 0.5 before rounding gives the floor of acumulador / 11, so this is 11 minus
        // the remainder. For 12345678, the weights 2..7 repeating from the right give a sum of 138
        // and a remainder of 6, so the digit is 5. A remainder of 0 yields 11, which becomes "0",
        // and a remainder of 1 yields 10, which becomes "K".
        dvCalculo = 11-(acumulador-(int)Math.round((double)acumulador/ (double)11-0.5)*11);
        if (dvCalculo == 10)
            digito = "K";
        else if (dvCalculo == 11)
            digito = "0";
        else
            digito = ""+dvCalculo;

        // The stored digit is compared as an exact character, so a lowercase k does not match the
        // computed "K".
        if (! (digito.length() == 1 && digito.equals("" + rut.getDv()))){
            throw new RuntimeException("El rut " + rut.toString() + " es invalido.");
        }
    }
}
