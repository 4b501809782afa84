package com.tordevo.kawasaki.rideology.domain.executors

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * Abstract class for a UseCase that returns an instance of a [Observable].
 */
abstract class ObservableUseCase<T, in Params> {
    /**
     * This holds every subscription started by execute. dispose cancels all of them together, not
     * just the latest.
     */
    private val disposables = CompositeDisposable()

    /**
     * Builds an [Observable]
     * @return an [Observable] that will be used by the [ObservableUseCase]
     */
    internal abstract fun buildUseCaseObservable(params: Params?): Observable<T>

    /**
     * Dispose the subscription
     */
    fun dispose() {
        // Once disposed, any later execute is cancelled as soon as it is added, so a disposed
        // instance must be replaced rather than reused.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    /**
     * Execute the UseCase
     *
     * @param observer The use case observer
     * @param params the parameters.
     */
    fun execute(observer: DisposableObserver<T>, params: Params) {

        // Params is non-null here, although buildUseCaseObservable accepts null. Work runs on IO,
        // and onNext, onError and onComplete arrive on the main thread.
        val observable = this.buildUseCaseObservable(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // The returned observer is the Disposable added here. Repeated execute calls run in
        // parallel and are not cancelled by each other.
        addDisposable(observable.subscribeWith(observer))
    }

    /**
     * Create disposable
     * @param disposable to add to the disposables/CompositeDisposable
     */
    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
