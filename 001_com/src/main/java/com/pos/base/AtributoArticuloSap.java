/*
 * Holds one attribute value tied to an article as a plain mutable bean, whose setters and getters
 * store and return each field directly, with no checks.
 */
package com.pos.base;

public class AtributoArticuloSap{

    /**
     * The numeric fields start at zero and the text fields at an empty string, so the getters of a
     * new instance return no null unless a setter has stored one.
     */
    private int     id               = 0;
    private int     idAtributo       = 0;
    private int     idArticulo       = 0;
    private double  valor            = 0.0;
    private String  descripcion      = "";
    private String  estado           = "";

    public void setId(int id){ this.id = id;}
    public void setIdAtributo(int idAtributo){this.idAtributo = idAtributo;}
    public void setIdArticulo(int idArticulo){ this.idArticulo = idArticulo;}
    public void setValor(double valor){ this.valor = valor;}
    public void setDescripcion(String descripcion){ this.descripcion = descripcion;}
    public void setEstado(String estado){ this.estado = estado;}

    public int getId(){                              return this.id;}
    public int getIdAtributo(){                      return this.idAtributo;}
    public int getIdArticulo(){                      return this.idArticulo;}
    public double getValor(){                        return this.valor;}
    public String getDescripcion(){                  return this.descripcion;}
    public String getEstado(){                       return this.estado;}

}
