/*
 * Declares an empty public class with no fields or methods.
 */
package cl.telsarel.mobile.services.dtos;

public class PosServiceDto {

}
