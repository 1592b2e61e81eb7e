/*
 * Wraps a field's adapter so that writing can switch to the adapter for the value's actual class.
 * Reading always goes through the declared adapter, since there is no value yet to inspect. On
 * each write it asks Gson for the runtime type's adapter. It keeps the declared one only when the
 * runtime choice is reflective and the declared one is not.
 */
package com.google.gson.internal.bind;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class TypeAdapterRuntimeTypeWrapper<T> extends TypeAdapter<T> {
   private final Gson gson;
   private final TypeAdapter<T> delegate;
   private final Type declaredType;

   TypeAdapterRuntimeTypeWrapper(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
      this.gson = gson;
      this.delegate = delegate;
      this.declaredType = declaredType;
   }

   private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
      // A non-null value whose declared type is Object, a type variable or a plain Class is judged
      // by its own class. For example, List.class holding an ArrayList gives ArrayList.class,
      // while a parameterized type stays as declared.
      return value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)
            ? value.getClass() : type;
   }

   @Override
   public T read(JsonReader reader) throws IOException {
      return this.delegate.read(reader);
   }

   @Override
   public void write(JsonWriter writer, T value) throws IOException {
      TypeAdapter chosen = this.delegate;
      Type runtimeType = this.getRuntimeTypeIfMoreSpecific(this.declaredType, value);
      // This is a reference comparison, so when the value's class is the declared Class itself,
      // the delegate is used with no lookup.
      if(runtimeType != this.declaredType) {
         TypeAdapter runtimeAdapter = this.gson.getAdapter(TypeToken.get(runtimeType));
         // Prefer the declared adapter over a reflective one for the runtime type
         if(runtimeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter && !(this.delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
            chosen = this.delegate;
         } else {
            // Also reached when both adapters are reflective, so the runtime type's fields are
            // written.
            chosen = runtimeAdapter;
         }
      }

      chosen.write(writer, value);
   }
}
