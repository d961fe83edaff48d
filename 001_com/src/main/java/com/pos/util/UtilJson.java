/*
 * Provides two static JSON helpers. One reads an object's own fields through their getters into a
 * JSONObject; the other marks a parent-id field in a nested action request.
 */
package com.pos.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UtilJson
{   
    public static JSONObject objectToJson(Object objClass)
    {
        JSONObject joRespuesta = new JSONObject();
        Class<?> classAnalizada  = objClass.getClass();
        Field[] fldAtributos = classAnalizada.getDeclaredFields();
        Method[] mthdMetodos = classAnalizada.getDeclaredMethods();
        Method mthdMethod;
        
        JSONObject joMetodos = new JSONObject();
        List<Method> list = new ArrayList<Method>();
                
        // Methods are keyed by name only, so when several overloads share a name, the last one
        // seen replaces the others.
        for(Method mthdMetodo : mthdMetodos)
        {
            joMetodos.put(mthdMetodo.getName(),mthdMetodo);
        }
                
        for (Field fldAtributo : fldAtributos) 
        {
            String strTipo = fldAtributo.getGenericType().getTypeName();
            String strNombreAtributo = fldAtributo.getName();
            
            // Getter names are built from field names, e.g. field idHost gives getIdHost. Getters
            // named isX and fields inherited from superclasses are never looked up.
            String strMetodoGet = "get"+(strNombreAtributo.substring(0, 1)).toUpperCase()+
                               (strNombreAtributo.substring(1, strNombreAtributo.length()));
            
            
            try 
            {
                mthdMethod = (Method) joMetodos.get(strMetodoGet);
                // Getters that take arguments or cannot be accessed throw on invoke and are left
                // out, the same as missing ones.
                joRespuesta.put(strNombreAtributo,mthdMethod.invoke(objClass));
                
                
            } 
            catch (Exception e)
            {
                // attributes without a matching getter are skipped
            }
        }

        return joRespuesta;
    }
    
    /**
     * Edits the caller's JSON in place. It walks jsonParametros, then the first element of
     * jsonPrincipal, then camposAccion, and sets valor to "_idRetorno_" on the first entry whose
     * campo equals strCampoIdPadre. It returns that same first element. Missing keys throw.
     */
    public static JSONObject extraerCamposAccion(JSONObject joClass,String strCampoIdPadre, boolean blnDesactivaRetoriaId)
    {
        JSONArray jaAcciones;
        JSONObject joParametros = (JSONObject) joClass.get("jsonParametros");
        jaAcciones=(JSONArray) joParametros.get("jsonPrincipal");                        

        JSONObject joReg = (JSONObject) jaAcciones.get(0);
        JSONArray jaCamposAccion = (JSONArray) joReg.get("camposAccion");
        
        Iterator<JSONObject> iterator = jaCamposAccion.iterator();
        while(iterator.hasNext())
        {        
            JSONObject joCA = iterator.next();
            // An entry without campo throws NullPointerException here, and entries after the first
            // match are never checked.
            if(joCA.get("campo").toString().equals(strCampoIdPadre))
            {
                
                joCA.put("valor","_idRetorno_");
                break;
            }
        };
        
        // retornaId can only be set to false here. When the flag is false, the existing value is
        // kept.
        if(blnDesactivaRetoriaId==true)
        {
            joReg.put("retornaId",false);
        }
        
        return joReg;
    }
    
    
}
