/*
 * Immutable complex number whose arithmetic methods each return a new instance and leave both
 * operands unchanged; equals compares both parts with exact double equality, and toString prints
 * the magnitude before the parts.
 */
package fft;

import java.util.Objects;

public class Complex {
  public final double real;
  public final double imag;

  public Complex(double real, double imag){
    this.real = real;
    this.imag = imag;
  }

  /**
   * 向量长度
   * @return 复数向量长度
   */
  public double magnitude() {
    // Math.hypot computes sqrt(real² + imag²) without overflow in the intermediate squares; 3+4i
    // gives 5.
    return Math.hypot(real, imag);
  }

  public double getImag() {
    return imag;
  }

  public Complex subtract(Complex other){
    return new Complex(real - other.real, imag - other.imag);
  }

  public Complex add(Complex other){
    return new Complex(real + other.real, imag + other.imag);
  }

  public double getReal() {
    return real;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    Complex other = (Complex) obj;
    return real == other.real && imag == other.imag;
  }

  public Complex multiply(Complex other){
    // Expands (a+bi)(c+di) to (ac-bd)+(ad+bc)i; for example (1+2i)(3+4i) gives -5+10i.
    return new Complex(real * other.real - imag * other.imag, real * other.imag + imag * other.real);
  }

  @Override
  public int hashCode() {
    // Adding 0.0 maps -0.0 to 0.0, matching equals, which treats both zeros as equal.
    return Objects.hash(real + 0.0, imag + 0.0);
  }

  @Override
  public String toString() {
    return String.format("hypot: %s, complex: %s+%si", magnitude(), real, imag);
  }
}
